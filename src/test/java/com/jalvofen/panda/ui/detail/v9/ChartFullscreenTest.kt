/*
 * First builds ChartFullscreenActivity straight from type, containerId and content extras, to
 * check the table layout and that empty content finishes the page. Then it opens a solved V9
 * question from History and posts a graph tap and a table tap through the answer page's bridge.
 * For each tap, it checks that the full-screen page was started with the type and content the page
 * sent, and that the graph keeps its container id.
 */
package com.jalvofen.panda.ui.detail.v9

import android.content.Intent
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.jalvofen.panda.R
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.waitFor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The full-screen chart page opens from a V9 answer's graph and table taps with what the answer's
 * page sent, shows it, and closes when it got nothing.
 */
@RunWith(RobolectricTestRunner::class)
class ChartFullscreenTest {

    /**
     * containerId is always "jxg1" here, the same id the graph tap's payload uses below.
     */
    private fun open(type: String, content: String) = Robolectric.buildActivity(
        ChartFullscreenActivity::class.java,
        Intent(ApplicationProvider.getApplicationContext(), ChartFullscreenActivity::class.java)
            .putExtra("type", type).putExtra("containerId", "jxg1").putExtra("content", content)
    ).setup().get()

    @Test
    fun tableOpensInTheTableLayoutAndEmptyContentCloses() {
        val table = open(ChartFullscreenActivity.TYPE_TABLE, "<table><tr><td>1</td></tr></table>")
        assertNotNull(table.findViewById<WebView>(R.id.tableWebView))
        // Empty content makes the page finish during setup, so isFinishing is already true once
        // setup returns.
        assertTrue(open(ChartFullscreenActivity.TYPE_JSXGRAPH, "").isFinishing)
    }

    @Test
    fun answersGraphAndTableOpenFullScreenWithWhatThePageSends() {
        StandInBackend.shared()
        val page = openSolvedFromHistory("q-chart", "Plot y = x")
        val answer = answerPage(page)
        // The answer page's taps, as its bridge posts them.
        fun tap(type: String, payload: JSONObject): Intent? {
            answer.postFromPage(JSONObject().put("type", type).put("payload", payload))
            var started: Intent? = null
            // started keeps the first intent found, since nextStartedActivity removes each intent
            // from the queue as it returns it.
            waitFor { started = started ?: shadowOf(page).nextStartedActivity; started != null }
            return started
        }
        // A graph tap comes as onTap with action jsxgraphFullscreen; its scriptContent becomes the
        // content extra, under type "jsxgraph".
        val graph = tap("onTap", JSONObject().put("action", "jsxgraphFullscreen").put("containerId", "jxg1").put("scriptContent", "board()"))
        // A table tap comes as onClick with clickType otherClick and type tableFullscreen; its
        // content passes through unchanged, under type "table".
        val table = tap("onClick", JSONObject().put("clickType", "otherClick").put("type", "tableFullscreen").put("content", "<table></table>"))
        assertEquals(listOf(ChartFullscreenActivity::class.java.name, ChartFullscreenActivity::class.java.name),
            listOf(graph, table).map { it?.component?.className })
        assertEquals(listOf("jsxgraph" to "board()", "table" to "<table></table>"),
            listOf(graph, table).map { it!!.getStringExtra("type") to it.getStringExtra("content") })
        assertEquals("jxg1", graph!!.getStringExtra("containerId"))
    }
}
