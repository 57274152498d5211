/*
 * Deletes a single owned recent-learning record through the flashcards API, and loads the active
 * deck list page by page into one list of recent-learning records. Before deleting, the id is
 * checked and the response is checked. Loading requests pages of 100 until the pagination info
 * says there are no more pages. It then removes duplicates by kind and id, keeping first-seen
 * order.
 */
package com.jalvofen.panda.ui.main.home

import com.jalvofen.panda.app.network.flashcards.FlashcardsApiService

internal class RecentLearningRepository(private val api: FlashcardsApiService) {
    // Only records the user owns may be deleted.
    suspend fun delete(record: RecentLearning) {
        require(record.owned)
        // Exam-prep records are deleted by their epId; every other kind is deleted by its id.
        val id = if (record.kind == RecentLearning.Kind.EXAM_PREP) record.epId else record.id
        // The id must be 1 to 100 letters, digits, underscores or hyphens, or an
        // IllegalArgumentException is thrown.
        require(id != null && id.isNotBlank() && id.matches(Regex("[A-Za-z0-9_-]{1,100}")))
        val response = if (record.kind == RecentLearning.Kind.EXAM_PREP) {
            api.deleteExamPrep(id)
        } else {
            api.deleteDeck(id)
        }
        // Since && binds tighter than ||, a 204 counts as success without a body; any other
        // successful code needs a body that reports success.
        if (!response.isSuccessful || response.code() != 204 && response.body()?.isSuccess() != true) {
            error("Delete failed")
        }
    }

    suspend fun load(): List<RecentLearning> {
        val items = mutableListOf<RecentLearning>()
        var page = 1
        while (true) {
            val response = api.getDeckList(tag = "ACTIVE", page = page, limit = 100, showOnboarding = 1)
            if (!response.isSuccess()) error("Could not load recent learning")
            val data = response.data ?: error("Missing recent learning data")
            items += RecentLearning.from(data)
            val pagination = response.pagination
            // A missing pagination object stops the loop. Otherwise the loop stops only when
            // hasNext is false and page has reached totalPages. For example, hasNext false,
            // totalPages 3 and page 1 still loads page 2.
            if (pagination == null || !pagination.hasNext && page >= pagination.totalPages) break
            // A server page of 0 is accepted; any other value must match the page requested.
            if (pagination.page != 0 && pagination.page != page) error("Invalid list pagination")
            page += 1
        }
        // A later record replaces an earlier one with the same key unless it is not owned.
        val unique = LinkedHashMap<String, RecentLearning>()
        for (record in items) {
            // The key uses epId when present, otherwise id, so records of different kinds never
            // collide.
            val key = "${record.kind}:${record.epId ?: record.id}"
            if (unique[key] != null && !record.owned) continue
            unique[key] = record
        }
        return unique.values.toList()
    }
}
