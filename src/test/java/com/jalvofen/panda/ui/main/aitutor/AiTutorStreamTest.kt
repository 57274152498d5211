/*
 * Feeds raw stream lines straight into AiTutorViewModel.handlerStreamChatData. Each line's
 * data.content is a JSON string whose Answer holds the whole reply so far. The test checks that a
 * later line replaces the text rather than adding to it, and that a non-200 line clears every
 * streaming state.
 */
package com.jalvofen.panda.ui.main.aitutor

import com.jalvofen.panda.data.model.entity.AiTutor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The tutor's streamed reply: each line carries the text so far, shown in the reply bubble. */
@RunWith(RobolectricTestRunner::class)
class AiTutorStreamTest {

    @Test
    fun replyGrowsLineByLineAndFailedLineEndsTheRequest() {
        val viewModel = AiTutorViewModel()
        // askTime 42 becomes half of the streamingStates key, paired with MESSAGE_TYPE_RECEIVED.
        val question = AiTutor(1, askTime = 42L, nativeStatus = 1, dialogueText = "2+2?", responseTime = 0, requestTime = 42L)
        viewModel.handlerStreamChatData(question, """{"statusCode":200,"data":{"content":"{\"Connect\":true,\"Answer\":\"It is\"}"}}""")
        viewModel.handlerStreamChatData(question, """{"statusCode":200,"data":{"content":"{\"Connect\":true,\"Answer\":\"It is 4.\"}"}}""")
        // "It is 4." rather than "It isIt is 4." shows that the second line replaced the first.
        assertEquals("It is 4.", viewModel.streamingStates.value[42L to AiTutorViewModel.MESSAGE_TYPE_RECEIVED]?.answer)

        viewModel.handlerStreamChatData(question, """{"statusCode":500,"data":{"message":"busy"}}""")
        // The status 500 line leaves no entry, not even the partial answer.
        assertTrue(viewModel.streamingStates.value.isEmpty())
    }
}
