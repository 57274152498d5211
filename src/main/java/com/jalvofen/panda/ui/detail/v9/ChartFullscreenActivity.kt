package com.jalvofen.panda.ui.detail.v9

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.jalvofen.libbase.ext.view.hideSystemBars
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.libbaseimpl.base.BaseActivity
import com.jalvofen.panda.databinding.ActivityChartFullscreenBinding

/**
 * 图表全屏：V9 答案里的 JSXGraph / Plotly 图或表格，铺满屏幕显示。
 *
 * The answer page hands over what it rendered: for a graph, its container id and the script
 * that draws into it; for a table, the table's HTML. The page is rebuilt in a full-screen web
 * view on the answer page's H5 base, so the script finds the same libraries.
 */
class ChartFullscreenActivity : BaseActivity<BaseViewModel, ActivityChartFullscreenBinding>() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView(savedInstanceState: Bundle?) {
        val type = intent.getStringExtra(EXTRA_TYPE).orEmpty()
        val containerId = intent.getStringExtra(EXTRA_CONTAINER_ID).orEmpty()
        val content = intent.getStringExtra(EXTRA_CONTENT).orEmpty()
        if (content.isBlank()) {
            finish()
            return
        }
        hideSystemBars()
        val root = mDatabind.root as FrameLayout
        val webView = WebView(this).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.allowFileAccess = true
        }
        root.addView(webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val close = AppCompatImageView(this).apply {
            setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            setOnClickListener { finish() }
        }
        val size = (48 * resources.displayMetrics.density).toInt()
        root.addView(close, FrameLayout.LayoutParams(size, size, Gravity.TOP or Gravity.END))
        webView.loadDataWithBaseURL(H5_BASE, pageHtml(type, containerId, content), "text/html", "utf-8", null)
    }

    private fun pageHtml(type: String, containerId: String, content: String): String {
        val body = if (type == TYPE_TABLE) {
            "<div style=\"overflow:auto;width:100%;height:100%\">$content</div>"
        } else {
            "<div id=\"$containerId\" style=\"width:100vw;height:100vh\"></div><script>$content</script>"
        }
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">" +
            "<style>html,body{margin:0;height:100%}</style></head><body>$body</body></html>"
    }

    companion object {
        const val TYPE_JSXGRAPH = "jsxgraph"
        const val TYPE_PLOTLY = "plotly"
        const val TYPE_TABLE = "table"
        private const val EXTRA_TYPE = "type"
        private const val EXTRA_CONTAINER_ID = "containerId"
        private const val EXTRA_CONTENT = "content"
        private const val H5_BASE = "file:///android_asset/flutter_tex/js/texview_v4/"

        /** [content] is the drawing script for a graph type, the table HTML for [TYPE_TABLE]. */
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
