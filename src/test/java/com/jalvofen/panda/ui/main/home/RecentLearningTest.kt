/*
 * Parses four decks from JSON and turns them into rows with RecentLearning.from. A deck with epId
 * becomes an exam plan, status FAIL marks it failed, and a present ownerInfo object marks it not
 * owned. The deck with neither name nor title is dropped. The test then checks the two filters and
 * that a QUIZ row is not available.
 */
package com.jalvofen.panda.ui.main.home

import com.google.gson.JsonParser
import com.jalvofen.panda.data.model.bean.FlashcardsDeckList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RecentLearningTest {

    @Test
    fun deckListBecomesRowsAndFiltersSplitThem() {
        val decks = JsonParser.parseString(
            """[{"id":5,"name":"Bio","createAt":"2026-01-01T00:00:00Z","ownerInfo":null},
                {"id":6,"epId":"9","title":"ACT plan","status":"FAIL"},
                {"id":7,"name":"From a friend","ownerInfo":{"name":"x"}},
                {"id":8}]"""
        ).asJsonArray.toList()
        val rows = RecentLearning.from(FlashcardsDeckList(decks = decks))
        // the deck without a title is skipped
        assertEquals(listOf("5", "6", "7"), rows.map { it.id })
        assertEquals(listOf(RecentLearning.Kind.STUDY_SET, RecentLearning.Kind.EXAM_PREP, RecentLearning.Kind.STUDY_SET), rows.map { it.kind })
        // A null ownerInfo and a missing one both count as owned; only the object on deck 7 clears
        // it.
        assertEquals(listOf(true, true, false), rows.map { it.owned })
        assertTrue(rows[1].failed)
        assertEquals("9", rows[1].epId)
        // Filters are passed as method references to includes, so each sees one row at a time.
        assertEquals(listOf(rows[1]), rows.filter(RecentLearning.Filter.EXAM_PREP::includes))
        assertEquals(listOf(rows[0], rows[2]), rows.filter(RecentLearning.Filter.STUDY_SETS::includes))
        assertFalse(RecentLearning("1", RecentLearning.Kind.QUIZ, "q").availableInCurrentRelease)
    }
}
