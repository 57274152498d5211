package com.jalvofen.panda.ui.detail.v9

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** How the V9 view model turns the content of one stream line into an event. */
@RunWith(RobolectricTestRunner::class)
class V9EventStreamParsingTest {

    private val viewModel = AppResolveDetailViewModelV3()

    @Test
    fun questionThinkingComponentBecomesThinkingEvent() {
        val content = """{"components":[{"componentType":"question_thinking","componentId":"t1","data":{"thinking":"Let x be"}}]}"""
        val event = viewModel.parseThinkingEvent(content) as SolveDetailV9Event.ThinkingEvent
        assertEquals("Let x be", event.content)
        assertEquals("t1", event.componentId)
        assertNull(viewModel.parseThinkingEvent("""{"components":[{"componentType":"final_answer","componentId":"f"}]}"""))
    }

    @Test
    fun graphTagIsStrippedFromMarkdownAndParsed() {
        val content = """Step 1<graph>{"axisType":1,"commands":["f(x)=x^2"],"latex_expressions":[]}</graph>"""
        val event = viewModel.parseSolvingEvent(content, "markdown", null, false)
            as SolveDetailV9Event.SolvingEvent.SolvingGraphEvent
        assertEquals("Step 1", event.markdownContent)
        assertEquals(listOf("f(x)=x^2"), event.graphData?.commands)
    }

    @Test
    fun jsonSolvingContentIsTypedByItsFirstKnownKey() {
        val finalAnswer = """{"final_answer":{"componentId":"1","sortId":"0","data":{"content":"x = 2"}}}"""
        val complete = viewModel.parseSolvingEvent(finalAnswer, "json", null, false)
            as SolveDetailV9Event.SolvingEvent.SolvingCompleteEvent
        assertEquals("x = 2", complete.solvingData?.finalAnswer?.data?.content)
        val single = """{"question_single":{"componentId":"2","sortId":"1","data":null}}"""
        assertTrue(viewModel.parseSolvingEvent(single, "json", null, false) is SolveDetailV9Event.SolvingEvent.SolvingQuestionSingleEvent)
        assertNull(viewModel.parseSolvingEvent("""{"other":1}""", "json", "json", false))
    }
}
