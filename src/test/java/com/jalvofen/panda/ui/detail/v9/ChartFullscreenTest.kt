package com.jalvofen.panda.ui.detail.v9

import android.content.Intent
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.jalvofen.panda.R
import com.jalvofen.panda.app.service.SolvedProblemStatus
import com.jalvofen.panda.app.util.TeXViewV4
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.model.bean.MoreAIType
import com.jalvofen.panda.data.model.entity.AnswerAttemptEntity
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.ui.appweb.VerifiedUser
import com.jalvofen.panda.waitFor
import kotlinx.coroutines.runBlocking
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

    private fun open(type: String, content: String) = Robolectric.buildActivity(
        ChartFullscreenActivity::class.java,
        Intent(ApplicationProvider.getApplicationContext(), ChartFullscreenActivity::class.java)
            .putExtra("type", type).putExtra("containerId", "jxg1").putExtra("content", content)
    ).setup().get()

    @Test
    fun tableOpensInTheTableLayoutAndEmptyContentCloses() {
        val table = open(ChartFullscreenActivity.TYPE_TABLE, "<table><tr><td>1</td></tr></table>")
        assertNotNull(table.findViewById<WebView>(R.id.tableWebView))
        assertTrue(open(ChartFullscreenActivity.TYPE_JSXGRAPH, "").isFinishing)
    }

    @Test
    fun answersGraphAndTableOpenFullScreenWithWhatThePageSends() {
        StandInBackend.shared()
        runBlocking {
            val db = AppDatabase.getDatabase()
            db.solvedProblemDao().save(SolvedProblem("q-chart", questionText = "Plot y = x", isStream = true,
                apiVersion = "v9", status = SolvedProblemStatus.SUCCESS.value, language = "en"))
            db.answerAttemptDao().insertAttempt(AnswerAttemptEntity(questionId = "q-chart", answerId = "q-chart-a0", attemptNo = 0,
                status = SolvedProblemStatus.SUCCESS.value, answerDisplayModel = MoreAIType.Fennevan.value, solveLanguage = "en"))
        }
        val page = Robolectric.buildActivity(SolveyStreamDetailActivityV9::class.java,
            Intent(ApplicationProvider.getApplicationContext(), SolveyStreamDetailActivityV9::class.java)
                .putExtra("questionId", "q-chart").putExtra("from", "history")).setup().get()
        var answer: TeXViewV4? = null
        waitFor { answer = VerifiedUser.webViews(page.window.decorView).filterIsInstance<TeXViewV4>().firstOrNull(); answer != null }
        // The answer page's taps, as its bridge posts them.
        val bridge = shadowOf(answer).getJavascriptInterface("TeXViewH5Bridge")
        fun tap(type: String, payload: JSONObject): Intent? {
            bridge.javaClass.getMethod("postMessage", String::class.java).apply { isAccessible = true }
                .invoke(bridge, JSONObject().put("type", type).put("payload", payload).toString())
            var started: Intent? = null
            waitFor { started = started ?: shadowOf(page).nextStartedActivity; started != null }
            return started
        }
        val graph = tap("onTap", JSONObject().put("action", "jsxgraphFullscreen").put("containerId", "jxg1").put("scriptContent", "board()"))
        val table = tap("onClick", JSONObject().put("clickType", "otherClick").put("type", "tableFullscreen").put("content", "<table></table>"))
        assertEquals(listOf(ChartFullscreenActivity::class.java.name, ChartFullscreenActivity::class.java.name),
            listOf(graph, table).map { it?.component?.className })
        assertEquals(listOf("jsxgraph" to "board()", "table" to "<table></table>"),
            listOf(graph, table).map { it!!.getStringExtra("type") to it.getStringExtra("content") })
        assertEquals("jxg1", graph!!.getStringExtra("containerId"))
    }
}
