/*
 * Feeds AppResolveDetailViewModelV2 stream lines parsed from JSON and checks three things: the
 * page events on webViewEventsV2, how a JSON chunk sets the question type, and that this type
 * reaches the stored attempt. The first test follows the order the view model needs. It feeds the
 * data, starts a collector, and only then calls startProcessingEvents to release the queued
 * events.
 */
package com.jalvofen.panda.viewmodel

import com.blankj.utilcode.util.GsonUtils
import com.jalvofen.panda.data.model.bean.MoreAIType
import com.jalvofen.panda.waitFor
import com.jalvofen.panda.ui.detail.SectionTypeV2
import com.jalvofen.panda.ui.detail.SolveQuestionType
import com.jalvofen.panda.ui.detail.StreamResponseDataV2
import com.jalvofen.panda.ui.detail.WebViewEventV2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** How the V2 view model turns the lines of a solve stream into page events. */
@RunWith(RobolectricTestRunner::class)
class V2StreamParsingTest {

    /**
     * Gson maps a raw line to StreamResponseDataV2; the tests show statusCode 200 gives isSuccess
     * true and 500 gives false.
     */
    private fun line(json: String) = GsonUtils.fromJson(json, StreamResponseDataV2::class.java)

    @Test
    fun stepTitleSplitsAtItsFirstLineBreak() = runBlocking {
        val viewModel = AppResolveDetailViewModelV2()
        // Until the page's collector is ready the events wait in the view model's queue.
        val title = line("""{"statusCode":200,"data":{"contentSection":"question_step_body","content":"Step 1: add"}}""")
        assertTrue(title.isSuccess)
        viewModel.handleNewStepTitle(title.data)
        viewModel.appendStreamData2(line("""{"statusCode":200,"data":{"content":"\n x=2"}}""").data)
        // Takes exactly four events on another dispatcher. The 200 ms delay lets the collector
        // subscribe before processing starts, and withTimeout fails the test after 5 s if fewer
        // arrive.
        val events = async(Dispatchers.Default) { viewModel.webViewEventsV2.take(4).toList() }
        delay(200)
        viewModel.startProcessingEvents()

        val received = withTimeout(5_000) { events.await() }
        // The step title is cut at the first line break of the stream, so the next chunk "\n x=2"
        // becomes the body " x=2", leading space kept.
        val created = received.filterIsInstance<WebViewEventV2.SolveCreateWebViewV2>().single()
        assertEquals(SectionTypeV2.STEP_BODY, created.sectionType)
        assertEquals(" x=2", created.content)
        // The title goes out as appended content, and the title update must carry the same stepId,
        // which ties both events to one step.
        val titleEvent = received.filterIsInstance<WebViewEventV2.SolveAppendContentV2>().single()
        assertEquals("Step 1: add", titleEvent.detailContent)
        assertEquals(titleEvent.stepId, received.filterIsInstance<WebViewEventV2.SolveUpdateStepTitleV2>().single().stepId)
    }

    @Test
    fun jsonChunkWithSingleChoiceKeyMarksTheQuestionType() {
        val viewModel = AppResolveDetailViewModelV2()
        // Content that parses as a JSON object with the question_single key is consumed and sets
        // ART_SINGLE; plain text such as "x = 2" makes handleJsonChunk return false.
        assertTrue(viewModel.handleJsonChunk(line("""{"statusCode":200,"data":{"content":"{\"question_single\":{\"data\":null}}"}}""")))
        assertEquals(SolveQuestionType.ART_SINGLE, viewModel.mCurrentQuestionType)
        assertFalse(viewModel.handleJsonChunk(line("""{"statusCode":200,"data":{"content":"x = 2"}}""")))
        assertFalse(line("""{"statusCode":500,"data":{"message":"busy"}}""").isSuccess)
    }

    @Test
    fun questionTypeFromTheStreamIsStoredOnTheAnswer() {
        val viewModel = AppResolveDetailViewModelV2()
        // Attempt zero must exist and answerId must point at it first, since the read-back below
        // looks the row up by that answerId.
        val attempt = runBlocking { viewModel.ensureAttemptZeroExists("q-type-v2", "", MoreAIType.Fennevan.value) }
        viewModel.answerId = attempt.answerId
        viewModel.updateProblemQuestionType(SolveQuestionType.ART_SINGLE.value)
        // The update is not read back at once; waitFor polls the repository until the stored
        // questionType equals ART_SINGLE's value.
        waitFor {
            runBlocking { viewModel.attemptRepositoryOrCreate().getByAnswerId(attempt.answerId) }?.questionType ==
                SolveQuestionType.ART_SINGLE.value
        }
    }
}
