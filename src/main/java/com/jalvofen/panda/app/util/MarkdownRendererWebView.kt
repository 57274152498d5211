/*
 * Hosts a markdown renderer page inside a WebView and drives it through a JavaScript bridge.
 * renderMarkdown only stores a JSON payload and a dark-mode flag as pending. applyPendingRender
 * sends them only after two things have happened: onPageFinished has fired, and the page has
 * posted "onReady". Early calls are queued this way, and only the most recent one survives. Bridge
 * messages arrive off the UI thread and are posted back to it before they touch state or the
 * callback. onReady is delivered to the callback at most once per instance.
 */
package com.jalvofen.panda.app.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.dokit.H5DevServerConfig
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Markdown 渲染 WebView
 * 资源路径: file:///android_asset/flutter_tex/js/markdown/markdown-renderer.html
 * 通过 JS Bridge: TeXViewH5Bridge.postMessage(json) 与 H5 通信
 */
@SuppressLint("SetJavaScriptEnabled")
class MarkdownRendererWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    /**
     * Every method has an empty default, so a listener overrides only the events it needs.
     */
    interface Callback {
        fun onHeightChanged(height: Int) {}
        fun onReady() {}
        fun onRenderError(error: String) {}
    }

    /**
     * Holds the latest render payload that has not been sent yet. Each renderMarkdown call
     * overwrites it, and it is cleared once injected. It is volatile because callers may set it on
     * a different thread from the one that flushes it.
     */
    @Volatile
    private var pendingPayload: String? = null

    @Volatile
    private var pendingDarkMode: Boolean? = null

    /**
     * Set by onPageFinished. bridgeReady is set by the page's "onReady" message. Both must be true
     * before any script is injected.
     */
    private val pageLoaded = AtomicBoolean(false)
    private val bridgeReady = AtomicBoolean(false)
    /**
     * compareAndSet on this flag makes notifyReady deliver onReady only once, even though every
     * flush calls it.
     */
    private val readyNotified = AtomicBoolean(false)
    /**
     * Increases by one for each renderMarkdown call. For example, the third call sends renderNonce
     * 3 in the payload meta.
     */
    private val renderNonce = AtomicLong(0L)

    private var callback: Callback? = null

    init {
        initialize()
    }

    private fun initialize() {
        configureWebSettings()
        setupWebViewClient()
        setupWebChromeClient()
        // The bridge is registered before loadRendererPage, because an added JavaScript interface
        // only becomes visible to pages loaded after it.
        addJsBridge()
        loadRendererPage()
    }

    private fun configureWebSettings() {
        settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
            allowFileAccess = true
            allowContentAccess = true
            allowFileAccessFromFileURLs = true
            allowUniversalAccessFromFileURLs = true
        }
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
        isVerticalScrollBarEnabled = true
        scrollBarStyle = SCROLLBARS_INSIDE_OVERLAY
        overScrollMode = OVER_SCROLL_IF_CONTENT_SCROLLS
        // A transparent background lets the host layout show behind the rendered content.
        setBackgroundColor(Color.TRANSPARENT)
    }

    private fun setupWebChromeClient() {
        webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                LogUtils.debugInfo(
                    "MarkdownRendererWebView",
                    "[Console][${consoleMessage.messageLevel()}] ${consoleMessage.message()}"
                )
                // Returning true marks the message as handled after it has been forwarded to
                // LogUtils.
                return true
            }
        }
    }

    private fun setupWebViewClient() {
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                pageLoaded.set(true)
                applyPendingRender()
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                LogUtils.debugInfo(
                    "MarkdownRendererWebView",
                    "onReceivedError code=${error?.errorCode}, desc=${error?.description}, url=${request?.url}"
                )
            }

            override fun onRenderProcessGone(
                view: WebView,
                detail: RenderProcessGoneDetail
            ): Boolean {
                // The callback is captured first because release() sets it to null; without this
                // copy the error would never reach the listener. Returning true keeps the app
                // process alive, but this view is destroyed and cannot render again.
                val cb = callback
                release()
                cb?.onRenderError("render process gone")
                return true
            }
        }
    }

    private fun addJsBridge() {
        val bridge = object : Any() {
            @JavascriptInterface
            fun postMessage(messageJson: String) {
                try {
                    // Malformed JSON is caught and logged below. A missing "type" yields an empty
                    // string that matches no branch. A missing payload becomes an empty object, so
                    // height falls back to 0 and error to "".
                    val msg = JSONObject(messageJson)
                    val type = msg.optString("type")
                    val payload = msg.optJSONObject("payload") ?: JSONObject()
                    when (type) {
                        "onReady" -> post {
                            bridgeReady.set(true)
                            applyPendingRender()
                        }

                        "heightChanged" -> post {
                            callback?.onHeightChanged(payload.optInt("height", 0))
                        }

                        "renderError" -> post {
                            callback?.onRenderError(payload.optString("error"))
                        }
                    }
                } catch (e: Exception) {
                    LogUtils.debugInfo("MarkdownRendererWebView", "postMessage parse error: ${e.message}")
                }
            }
        }
        addJavascriptInterface(bridge, "TeXViewH5Bridge")
    }

    private fun loadRendererPage() {
        val isDark = AppearanceManager.isDarkMode(context)
        val query = "platform=android&chartFullscreen=1&isDark=$isDark&debug=${AppConstantInfo.isDebug()}"
        // Uses the dev-server URL when one is returned, otherwise the bundled asset with the same
        // query. isDark reflects the appearance at load time only; later changes travel through
        // pendingDarkMode.
        val url = H5DevServerConfig.devUrlOrNull("markdown-renderer.html", query)
            ?: "file:///android_asset/flutter_tex/js/markdown/markdown-renderer.html?$query"
        loadUrl(url)
    }

    fun getCallback(): Callback? = callback

    /**
     * 设置 JS 回调对象
     */
    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    fun renderMarkdown(
        markdown: String,
        darkMode: Boolean,
        containerWidth: Int,
        language: String
    ) {
        val nonce = renderNonce.incrementAndGet()
        pendingPayload = JSONObject().apply {
            put("markdown", markdown)
            put("meta", JSONObject().apply {
                put("darkMode", darkMode)
                put("containerWidth", containerWidth)
                put("language", language)
                put("renderNonce", nonce)
                put("isFullscreen", true)
            })
        }.toString()
        pendingDarkMode = darkMode
        // If the page or bridge is not ready yet, this returns early, and the payload waits for
        // onPageFinished or "onReady" to flush it.
        applyPendingRender()
    }

    private fun applyPendingRender() {
        // Whichever of the two readiness signals arrives second triggers the actual flush.
        if (!pageLoaded.get() || !bridgeReady.get()) return

        // Dark mode is applied before the content. The existence check on setMarkdownDarkMode
        // turns the call into a no-op if the page does not define it.
        pendingDarkMode?.let { dark ->
            pendingDarkMode = null
            evaluateJavascript("window.setMarkdownDarkMode && window.setMarkdownDarkMode($dark);", null)
        }

        pendingPayload?.let { payload ->
            pendingPayload = null
            // JSONObject.quote turns the JSON text into a JavaScript string literal, escaping
            // quotes and newlines in the markdown, and JSON.parse rebuilds the object in the page.
            // Failures go to console.error, which onConsoleMessage logs.
            val script = "(function(){try{if(typeof window.initMarkdownRenderer==='function'){" +
                "window.initMarkdownRenderer(JSON.parse(${JSONObject.quote(payload)}));" +
                "}else{console.error('initMarkdownRenderer is unavailable');}" +
                "}catch(e){console.error('initMarkdownRenderer error',e);}})();"
            evaluateJavascript(script, null)
        }

        notifyReady()
    }

    private fun notifyReady() {
        if (pageLoaded.get() && bridgeReady.get() && readyNotified.compareAndSet(false, true)) {
            callback?.onReady()
        }
    }

    /**
     * Clearing the callback first stops late bridge messages from reaching the listener. After
     * destroy() the view cannot be used again, and any exception is logged and swallowed.
     */
    fun release() {
        try {
            callback = null
            stopLoading()
            loadUrl("about:blank")
            removeJavascriptInterface("TeXViewH5Bridge")
            onPause()
            destroy()
        } catch (e: Exception) {
            LogUtils.debugInfo("MarkdownRendererWebView", "release error: ${e.message}")
        }
    }

    /**
     * Runs the script immediately, with no check of pageLoaded or bridgeReady.
     */
    fun evaluateJs(script: String) {
        evaluateJavascript(script, null)
    }

    companion object
}
