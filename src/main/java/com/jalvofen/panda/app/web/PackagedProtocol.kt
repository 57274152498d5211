/*
 * Hosts a locally packaged H5 page in a WebView. Loading is limited to the app-asset host, to
 * pages accepted by trustedPage and to assets accepted by allowedAsset. mount installs a client
 * that stops untrusted navigation, serves assets through an AssetLoader or a 403, and registers
 * message listeners, so bind must run before mount for its listeners and onReady to apply.
 * injectBootstrap builds the bootstrap plus bridge script and installs it at document start where
 * supported, otherwise it is spliced into intercepted HTML. The shared flags visible and closed
 * gate callbacks, safe-area events and the bridge, and close tears everything down once.
 */
package com.jalvofen.panda.app.web

import ai.fennevan.bugtags.Bugtags
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.webkit.ScriptHandler
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import com.jalvofen.web.engine.WebEngine
import com.jalvofen.web.engine.WebEngineChromeClient
import com.jalvofen.web.engine.WebEngineClient
import com.jalvofen.web.enhance.business.BusinessHttpResponse
import com.jalvofen.web.page.WebPageExtension
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import okhttp3.Request

/** 本地资源协议扩展：管理 AssetLoader、注入、bridge 与消息监听器。 */
internal class PackagedProtocol(
    private val engine: WebEngine,
    private val uid: String,
    private val owner: LifecycleOwner,
    private val current: () -> Boolean,
    private val trustedPage: (String?) -> Boolean,
    private val allowedAsset: (String?) -> Boolean,
    private val headers: Map<String, String>,
    private val localResource: (WebResourceRequest) -> WebResourceResponse? = { null },
    private val httpBefore: suspend (Request) -> BusinessHttpResponse? = { null },
    private val httpAfter: suspend (Request, BusinessHttpResponse) -> Unit = { _, _ -> },
    private val onLoaded: () -> Unit,
    private val onInvalid: () -> Unit,
    private val onDocumentInvalidated: () -> Unit,
) : WebPageExtension {
    // checkNotNull makes construction throw if the engine has no Android WebView.
    private val webView: WebView = checkNotNull(engine.androidWebView)
    private val insets = PackagedH5Insets(webView, ::updateSafeArea)
    // The bridge checks closed as well as current, so it stops acting once close has run.
    private val bridge = AppBusinessHttpBridge(
        webView = webView,
        origin = LocalH5Assets.ORIGIN,
        userId = uid,
        scope = owner.lifecycleScope,
        currentCheck = { !closed && current() },
        trustedPage = trustedPage,
        beforeRequest = httpBefore,
        afterResponse = httpAfter,
    )
    private var scriptHandler: ScriptHandler? = null
    private var listeners: Map<String, (String) -> Unit> = emptyMap()
    private var onReady: () -> Unit = {}

    // Volatile because shouldInterceptRequest reads it on a WebView background thread, while
    // injectBootstrap and close write it elsewhere.
    @Volatile
    private var documentScript: String? = null
    // Set on the first trusted, current page finish. onDocumentChanged, beginDocument and
    // injectBootstrap clear it, which re-arms onLoaded.
    private var visible = false
    private var closed = false
    override var client: WebEngineClient? = null
    override var chromeClient: WebEngineChromeClient? = null

    override fun mount(ready: () -> Unit): Boolean {
        insets.attach()
        bridge.mount()
        Bugtags.attachWebView(webView, setOf(LocalH5Assets.ORIGIN))
        val assets = LocalH5Assets.createAssetLoader(webView.context)
        client = object : WebEngineClient {
            override fun onPageStarted(
                engine: WebEngine,
                url: String?,
                favicon: Bitmap?,
            ) {
                if (closed) return
                // Any untrusted URL aborts the load and reports it through onInvalid.
                if (!trustedPage(url)) {
                    engine.stopLoading()
                    onInvalid()
                }
            }

            override fun onPageFinished(engine: WebEngine, url: String?) {
                // The visible guard makes onLoaded fire at most once per document.
                if (closed || visible) return
                if (!trustedPage(url) || !current()) return
                // This must be set before updateSafeArea, because that method returns early while
                // visible is false.
                visible = true
                // A safe-area event is sent only when the URL's safeAreaTop differs from the live
                // inset; for example, safeAreaTop=24 with a current inset of 30 dispatches top 30.
                if (Uri.parse(url).getQueryParameter("safeAreaTop") != insets.topInset().toString()) {
                    updateSafeArea(insets.topInset())
                }
                onLoaded()
            }

            override fun shouldOverrideUrlLoading(
                engine: WebEngine,
                request: WebResourceRequest,
            ): Boolean =
                !request.isForMainFrame || !trustedPage(request.url.toString())

            override fun shouldInterceptRequest(
                engine: WebEngine,
                request: WebResourceRequest,
            ): WebResourceResponse? {
                // Requests to other hosts return null, so the WebView loads them itself.
                if (request.url.host != "appassets.androidplatform.net") return null
                if (closed || !current()) return forbidden()
                // localResource overrides take precedence and bypass the allowedAsset check.
                localResource(request)?.let { return it }
                if (!allowedAsset(request.url.path)) return forbidden()
                val response = assets.shouldInterceptRequest(request.url)
                    ?: return forbidden()
                // Only trusted documents get the inline script and the extra headers;
                // documentScript is null when a document-start script was installed.
                if (trustedPage(request.url.toString())) {
                    val script = documentScript
                    if (script != null) {
                        // The whole body is read into memory using Kotlin's default UTF-8 charset.
                        val html = response.data.bufferedReader().use(BufferedReader::readText)
                        response.data = PackagedH5Bootstrap.document(html, script)
                            .byteInputStream()
                    }
                    response.responseHeaders = headers
                }
                return response
            }
        }
        // listeners is read only here, so a bind call after mount does not register new handlers.
        // A message reaches its handler only from the main frame, as a string from the asset
        // origin, while the page is trusted and current; null data is dropped.
        listeners.forEach { (id, handler) ->
            WebViewCompat.addWebMessageListener(webView, id, setOf(LocalH5Assets.ORIGIN)) { view, message, sourceOrigin, isMainFrame, _ ->
                if (!closed && view == webView && isMainFrame && message.type == WebMessageCompat.TYPE_STRING &&
                    sourceOrigin.toString() == LocalH5Assets.ORIGIN && trustedPage(webView.url) && current()
                ) handler(message.data ?: return@addWebMessageListener)
            }
        }
        onReady()
        ready()
        return true
    }

    override fun onBrowserNavigation(url: String?) {
        engine.stopLoading()
        onInvalid()
    }

    override fun onDocumentChanged() {
        visible = false
        bridge.reset()
    }

    // Close is idempotent, and each teardown step is wrapped so one failure does not skip the
    // others.
    override fun close() {
        if (closed) return
        closed = true
        runCatching { onDocumentInvalidated() }
        runCatching { insets.dispose() }
        runCatching { bridge.dispose() }
        runCatching { scriptHandler?.remove() }
        scriptHandler = null
        documentScript = null
    }

    /** 绑定本地调用/事件监听器和挂载完成时的回调。 */
    fun bind(listeners: Map<String, (String) -> Unit>, onReady: () -> Unit) {
        this.listeners = listeners
        this.onReady = onReady
    }

    /** 清空已完成状态并重置 bridge。 */
    fun beginDocument() {
        visible = false
        bridge.reset()
    }

    fun isVisible(): Boolean = visible

    fun toPageUrl(url: String): String =
        insets.pageUrl(url)

    /** 在 document start 注入 bootstrap 与 bridge 脚本；不支持时由拦截到的 HTML 内联注入。 */
    fun injectBootstrap(url: String, bootstrap: String) {
        // check throws IllegalStateException if the page is closed, stale or untrusted.
        check(!closed && current() && trustedPage(url))
        visible = false
        scriptHandler?.remove()
        scriptHandler = null
        val installed = bootstrap + "\n" + bridge.documentScript()
        documentScript = installed
        // Without document-start support, documentScript is kept so shouldInterceptRequest inlines
        // it into the HTML.
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)) return
        scriptHandler = runCatching {
            WebViewCompat.addDocumentStartJavaScript(
                webView, installed, setOf(LocalH5Assets.ORIGIN),
            )
        }.getOrNull()
        // Clearing the fallback avoids injecting the script twice; if registration failed, the
        // inline path stays active.
        if (scriptHandler != null) documentScript = null
    }

    private fun updateSafeArea(top: Int) {
        if (!visible || closed || !current() || !trustedPage(webView.url)) return
        webView.evaluateJavascript(
            "window.dispatchEvent(new CustomEvent('fennevan:safe-area-changed',{detail:{top:$top}}));",
            null,
        )
    }

    // Every refused request gets a 403 with an empty body.
    private fun forbidden() = WebResourceResponse(
        "text/plain", "UTF-8", 403, "Forbidden", emptyMap(),
        ByteArrayInputStream(ByteArray(0)),
    )
}
