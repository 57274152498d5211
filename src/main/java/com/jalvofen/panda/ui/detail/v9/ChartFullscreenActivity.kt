/*
 * Shows one answer element full-screen. The caller passes a type, a container id and content
 * through start, and onCreate reads them back and picks one of three layouts. The graph and table
 * paths share setupWebView and load, which wrap a body fragment in a minimal HTML page and load it
 * against a fixed asset base. The illustration path uses a video view instead. Blank content ends
 * the activity before any layout is set.
 */
package com.jalvofen.panda.ui.detail.v9

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.net.toUri
import com.jalvofen.libbase.ext.view.hideSystemBars
import com.jalvofen.panda.databinding.ActivityAnimatedVideoFullscreenBinding
import com.jalvofen.panda.databinding.ActivityChartFullscreenBinding
import com.jalvofen.panda.databinding.ActivityTableFullscreenBinding

/**
 * 图表全屏：V9 答案里的 JSXGraph / Plotly 图、表格或动画插图，铺满屏幕显示。
 *
 * The answer page hands over what it rendered: for a graph, its container id and the script
 * that draws into it; for a table, the table's HTML; for an animated illustration, the video
 * URL. Graphs and tables are rebuilt in a full-screen web view on the answer page's H5 base, so
 * their scripts find the same libraries; the illustration plays in a looping video view.
 */
class ChartFullscreenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // orEmpty turns missing extras into empty strings, so the blank check and the type match
        // below never see null.
        val type = intent.getStringExtra(EXTRA_TYPE).orEmpty()
        val containerId = intent.getStringExtra(EXTRA_CONTAINER_ID).orEmpty()
        val content = intent.getStringExtra(EXTRA_CONTENT).orEmpty()
        // The check covers all three types, and finishing before setContentView means nothing is
        // ever drawn.
        if (content.isBlank()) {
            finish()
            return
        }
        hideSystemBars()
        // The match is a plain string comparison. Any other type, including TYPE_JSXGRAPH,
        // TYPE_PLOTLY and an empty or unknown value, takes the graph path.
        when (type) {
            TYPE_TABLE -> showTable(content)
            TYPE_ILLUSTRATION -> showIllustration(content)
            else -> showGraph(containerId, content)
        }
    }

    private fun showGraph(containerId: String, script: String) {
        val binding = ActivityChartFullscreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The cast expects the chart layout's root to be a FrameLayout, so the gravity-based
        // params below apply.
        val root = binding.root as FrameLayout
        val webView = webView()
        // The web view is added before the close button, so the button draws on top of it.
        root.addView(webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val close = AppCompatImageView(this).apply {
            setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            setOnClickListener { finish() }
        }
        // Converts 48 dp to pixels, so a density of 2.75 gives a 132 px button.
        val size = (48 * resources.displayMetrics.density).toInt()
        root.addView(close, FrameLayout.LayoutParams(size, size, Gravity.TOP or Gravity.END))
        // The div takes the passed containerId so the script finds the element it draws into. The
        // script comes after the div, so the element already exists when the script runs.
        load(webView, "<div id=\"$containerId\" style=\"width:100vw;height:100vh\"></div><script>$script</script>")
    }

    private fun showTable(tableHtml: String) {
        val binding = ActivityTableFullscreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnClose.setOnClickListener { finish() }
        binding.btnMinimize.setOnClickListener { finish() }
        binding.btnRotate.setOnClickListener {
            // Any orientation other than landscape, including the initial unspecified one,
            // switches to landscape, so the first tap always rotates to landscape.
            requestedOrientation = if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }
        setupWebView(binding.tableWebView)
        // The scrolling wrapper lets a table wider or taller than the screen scroll inside the
        // page.
        load(binding.tableWebView, "<div style=\"overflow:auto;width:100%;height:100%\">$tableHtml</div>")
    }

    private fun showIllustration(url: String) {
        val binding = ActivityAnimatedVideoFullscreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnClose.setOnClickListener { finish() }
        // Looping can only be set on the MediaPlayer, which the view hands over once the source is
        // prepared.
        binding.videoView.setOnPreparedListener { player -> player.isLooping = true }
        binding.videoView.setVideoURI(url.toUri())
        binding.videoView.start()
    }

    private fun webView(): WebView = WebView(this).also { setupWebView(it) }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView(webView: WebView) {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.allowFileAccess = true
    }

    private fun load(webView: WebView, body: String) {
        // The viewport tag and the zero-margin, full-height body make the 100% and 100vw/100vh
        // sizes in the fragments measure the screen.
        val html = "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">" +
            "<style>html,body{margin:0;height:100%}</style></head><body>$body</body></html>"
        // The asset base URL lets relative script and style references in the content resolve
        // inside the answer page's H5 folder.
        webView.loadDataWithBaseURL(H5_BASE, html, "text/html", "utf-8", null)
    }

    companion object {
        const val TYPE_JSXGRAPH = "jsxgraph"
        const val TYPE_PLOTLY = "plotly"
        const val TYPE_TABLE = "table"
        const val TYPE_ILLUSTRATION = "illustration"
        private const val EXTRA_TYPE = "type"
        private const val EXTRA_CONTAINER_ID = "containerId"
        private const val EXTRA_CONTENT = "content"
        private const val H5_BASE = "file:///android_asset/flutter_tex/js/texview_v4/"

        /**
         * [content] is the drawing script for a graph type, the table HTML for [TYPE_TABLE] and
         * the video URL for [TYPE_ILLUSTRATION]; [containerId] only matters for graphs.
         */
        fun start(context: Context, type: String, containerId: String, content: String) {
            context.startActivity(
                Intent(context, ChartFullscreenActivity::class.java)
                    .putExtra(EXTRA_TYPE, type)
                    .putExtra(EXTRA_CONTAINER_ID, containerId)
                    .putExtra(EXTRA_CONTENT, content)
            )
        }
    }
}
