/*
 * Persists two JSON records in private SharedPreferences: a creation draft, and a single creation
 * attempt stamped with its start time. Both keys carry the URL-encoded env and uid; only the draft
 * key also carries the entrance. Every write commits synchronously and is checked, throwing
 * IllegalStateException on failure. Inputs pass through StudySetCreationPolicy.body on save and on
 * load. remember refuses to store an attempt while one exists, and complete removes both records
 * together.
 */
package com.jalvofen.panda.ui.studyset

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URLEncoder

class StudySetCreationStore(context: Context, env: String, uid: String, val entrance: String) {
    companion object {
        /**
         * The lock lives in the companion, so it is shared by every instance in the process; only
         * remember and complete take it.
         */
        private val lock = Any()
    }
    private val preferences = context.getSharedPreferences("study_set_native_creation", Context.MODE_PRIVATE)
    private val gson = Gson()
    private fun encodeComponent(value: String): String {
        // URLEncoder turns spaces into '+', so they are rewritten to %20. A ':' inside env or uid
        // becomes %3A, which keeps the ':' separators in the keys unambiguous.
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20")
    }

    private val identity = encodeComponent(env) + ":" + encodeComponent(uid)
    /**
     * Without the entrance in this key, one env/uid pair can hold only one attempt across all
     * entrances, while drafts are kept per entrance.
     */
    private val attemptKey = "study-set-attempt.v1:$identity"
    private val draftKey = "study-set-creation.v1:$identity:$entrance"

    fun complete() = synchronized(lock) {
        check(preferences.edit().remove(attemptKey).remove(draftKey).commit())
    }

    fun saveDraft(input: StudySetCreationInput) {
        StudySetCreationPolicy.body(input)
        val draft = JsonObject().apply {
            addProperty("savedAt", System.currentTimeMillis())
            add("input", gson.toJsonTree(input))
        }
        putStringChecked(draftKey, draft.toString())
    }

    fun draft(): StudySetCreationInput? {
        val serialized = preferences.getString(draftKey, null) ?: return null
        return runCatching {
            val json = JsonParser.parseString(serialized).asJsonObject
            // Drafts older than one day (or dated in the future) are ignored.
            val age = System.currentTimeMillis() - json["savedAt"].asLong
            // 86_400_000 ms is 24 hours. Any failure in this block, such as bad JSON, a missing
            // savedAt or a policy rejection, makes draft return null and leaves the stored entry
            // in place.
            require(age in 0..86_400_000)
            gson.fromJson(json["input"], StudySetCreationInput::class.java).also { StudySetCreationPolicy.body(it) }
        }.getOrNull()
    }

    fun clearDraft() = check(preferences.edit().remove(draftKey).commit())

    fun attempt(): StudySetCreationAttempt? {
        val serialized = preferences.getString(attemptKey, null) ?: return null
        // Unlike draft, parse and validation failures here propagate to the caller.
        return gson.fromJson(serialized, StudySetCreationAttempt::class.java).also {
            StudySetCreationPolicy.body(it.input)
            require(it.startedAt > 0)
        }
    }

    fun remember(input: StudySetCreationInput) = synchronized(lock) {
        // A corrupt stored attempt makes attempt() throw, so remember fails instead of overwriting
        // it.
        check(attempt() == null)
        StudySetCreationPolicy.body(input)
        val serialized = gson.toJson(StudySetCreationAttempt(input, System.currentTimeMillis()))
        putStringChecked(attemptKey, serialized)
    }

    fun forgetAttempt() = check(preferences.edit().remove(attemptKey).commit())

    // Commits synchronously and verifies that the stored value reads back unchanged.
    private fun putStringChecked(key: String, value: String) {
        check(preferences.edit().putString(key, value).commit() && preferences.getString(key, null) == value)
    }
}
