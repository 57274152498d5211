package com.jalvofen.panda.ui.detail.v9

import android.content.Intent
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.jalvofen.panda.R
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The full-screen chart page shows what the answer handed over, and closes when it got nothing. */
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
}
