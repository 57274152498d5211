package com.jalvofen.panda.ui.main.home

import androidx.annotation.Keep
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalvofen.panda.data.model.bean.FlashcardsDeckList
import com.jalvofen.panda.ui.examprep.ExamPrepLocation

/**
 * One row of the home "recent learning" list: a study set (deck) or an exam plan, read from the
 * deck list of the learning API. Exam plans are addressed by [epId], everything else by [id].
 */
@Keep
data class RecentLearning(
    val id: String,
    val kind: Kind,
    val title: String,
    val createdAt: String? = null,
    /** Percent done, or null when the server reports none. */
    val progress: Int? = null,
    /** Own records; shared ones cannot be deleted. */
    val owned: Boolean = true,
    val failed: Boolean = false,
    val epId: String? = null,
    val examCode: String? = null,
    val publicExam: Boolean = false,
    val location: ExamPrepLocation? = null,
) {
    enum class Kind { STUDY_SET, LECTURE_NOTES, QUIZ, EXAM_PREP }

    /** The home list's filters, in the order the filter sheet lists them. */
    enum class Filter {
        ALL,
        STUDY_SETS,
        EXAM_PREP;

        fun includes(record: RecentLearning): Boolean = when (this) {
            ALL -> true
            STUDY_SETS -> record.kind != Kind.EXAM_PREP
            EXAM_PREP -> record.kind == Kind.EXAM_PREP
        }
    }

    /** Lecture notes and quizzes have no screen in this release, so they are not listed. */
    val availableInCurrentRelease: Boolean
        get() = kind == Kind.STUDY_SET || kind == Kind.EXAM_PREP

    companion object {
        /**
         * Own decks come from `decks` (a non-null `ownerInfo` marks one shared with the user),
         * others from `sharedWithMe`. Entries without an id or a title are skipped.
         */
        fun from(data: FlashcardsDeckList): List<RecentLearning> =
            data.decks.orEmpty().mapNotNull { parse(it, shared = false) } +
                data.sharedWithMe.orEmpty().mapNotNull { parse(it, shared = true) }

        private fun parse(element: JsonElement, shared: Boolean): RecentLearning? = runCatching {
            val deck = element.asJsonObject
            val epId = deck.text("epId")
            val id = deck.text("id") ?: epId ?: return null
            val title = deck.text("name") ?: deck.text("title") ?: deck.text("planTitle") ?: return null
            val kind = Kind.entries.firstOrNull { it.name == deck.text("type")?.uppercase() }
                ?: if (epId != null) Kind.EXAM_PREP else Kind.STUDY_SET
            val failed = deck.text("status")?.uppercase() in setOf("FAIL", "FAILED")
            RecentLearning(
                id = id,
                kind = kind,
                title = title,
                createdAt = deck.text("createAt") ?: deck.text("updateAt"),
                progress = deck.text("progress")?.toDoubleOrNull()?.toInt(),
                owned = !shared && deck["ownerInfo"]?.isJsonNull != false,
                failed = failed,
                epId = epId,
                examCode = deck.text("examCode"),
                publicExam = deck.text("publicExam")?.toBoolean() == true,
                location = if (kind == Kind.EXAM_PREP) ExamPrepLocation.from(deck, title) else null,
            )
        }.getOrNull()

        private fun JsonObject.text(key: String): String? =
            get(key)?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotBlank() }
    }
}
