/*
 * Stores each user's recent-learning records as one JSON snapshot in global preferences, keyed by
 * uid; read swallows any parsing error and returns null instead.
 */
package com.jalvofen.panda.ui.main.home

import androidx.annotation.Keep
import com.google.gson.Gson
import com.jalvofen.panda.preference.Preferences

class LocalRecentLearningCache : RecentLearningCache {
    private val gson = Gson()

    override fun read(uid: String): List<RecentLearning>? = runCatching {
        // A snapshot whose embedded uid differs is dropped; an empty list passes, but one blank id
        // or title rejects the whole list.
        val snapshot = gson.fromJson(Preferences.global.getString(cacheKey(uid)), Snapshot::class.java)
            ?.takeIf { it.uid == uid }
        // Gson may leave records null despite the declared type.
        snapshot?.records?.takeIf { records -> records.all { it.id.isNotBlank() && it.title.isNotBlank() } }
    }.getOrNull()

    override fun write(uid: String, records: List<RecentLearning>) {
        Preferences.global.putString(cacheKey(uid), gson.toJson(Snapshot(uid, records)))
    }

    override fun clear(uid: String) {
        Preferences.global.remove(cacheKey(uid))
    }

    private fun cacheKey(uid: String) = "new_home_learning_v1:$uid"

    @Keep
    data class Snapshot(val uid: String, val records: List<RecentLearning>)
}
