package com.jalvofen.panda.ui.detail

import android.app.Activity
import com.jalvofen.panda.R
import com.jalvofen.panda.app.util.TeXView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A graph tapped in a V2 answer opens full screen: the graph page is loaded and handed the graph the answer streamed. */
@RunWith(RobolectricTestRunner::class)
class GraphActivityTest {

    @Test
    fun graphOfTheAnswerIsDrawnFullScreen() {
        val answer = Robolectric.buildActivity(Activity::class.java).setup().get()
        GraphActivity.start(answer, """graph_data={"axisType":1,"coordSystem":{"x":[-5,5],"y":[-2,8]},"commands":["f(x)=x^2-1"]}""")
        val page = Robolectric.buildActivity(GraphActivity::class.java, shadowOf(answer).nextStartedActivity).setup().get()

        val graph = shadowOf(page.findViewById<TeXView>(R.id.graphView))
        assertEquals("file:///android_asset/flutter_tex/js/mathpix/index.html", graph.lastLoadedUrl)
        // The page answers that its renderGraph is there; the graph is then drawn at the page width.
        graph.lastEvaluatedJavascriptCallback.onReceiveValue("true")
        val drawn = graph.lastEvaluatedJavascript
        assertTrue(drawn, "renderGraph(element" in drawn && "\"commands\":[\"f(x)\\u003dx^2-1\"]" in drawn)
        assertTrue(drawn, "\"width\":${page.resources.displayMetrics.widthPixels}" in drawn)
    }
}
