/*
 * Puts the WebEngine interface on top of one platform WebView. configure applies the given
 * settings and installs adapter clients that forward each WebView callback, with the engine itself
 * as the source, to whichever listener is set at the moment of the event. Main-frame errors, SSL
 * errors on the current page and renderer loss also reach the observer. destroy runs at most once,
 * guarded by destroyed; it clears all four listeners first, so later callbacks reach no listener
 * and permission requests are denied. The adapters exist only after configure, and each further
 * call to configure replaces them.
 */
package com.jalvofen.web.engine

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.view.View
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.webkit.WebViewFeature

/** Engine backed by the platform WebView. */
class SystemWebEngine(context: Context) : WebEngine {

    /**
     * Created in the constructor; both view and androidWebView return this same instance.
     */
    private val webView = WebView(context)
    /**
     * Set only by destroy, and read by destroy and onRenderProcessGone so that teardown happens
     * once.
     */
    private var destroyed = false

    /**
     * The listener properties are read each time an event fires, so they can be set before or
     * after configure and swapped at any time.
     */
    override var client: WebEngineClient? = null
    override var chromeClient: WebEngineChromeClient? = null
    override var downloadListener: WebEngineDownloadListener? = null
    override var observer: WebEngineObserver? = null

    override val view: View
        get() = webView

    override val androidWebView: WebView
        get() = webView

    /**
     * Recomputed through WebViewFeature on every read rather than cached.
     */
    override val capabilities: WebEngineCapabilities
        get() = WebEngineCapabilities(
            documentStartScript = WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT),
            originScopedMessages = WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER),
            accountIsolation = WebViewFeature.isFeatureSupported(WebViewFeature.MULTI_PROFILE),
        )

    override val url: String? get() = webView.url
    override val title: String? get() = webView.title

    @SuppressLint("SetJavaScriptEnabled")
    override fun configure(settings: WebEngineSettings) {
        // Only the JavaScript, DOM storage, cache, media gesture and network-block values come
        // from the argument; window opening, file and content access, mixed content and Safe
        // Browsing are fixed here whatever the caller passes.
        webView.settings.apply {
            javaScriptEnabled = settings.javaScriptEnabled
            domStorageEnabled = settings.domStorageEnabled
            cacheMode = settings.cacheMode
            javaScriptCanOpenWindowsAutomatically = false
            setSupportMultipleWindows(false)
            mediaPlaybackRequiresUserGesture = settings.mediaRequiresGesture
            allowFileAccess = false
            allowContentAccess = false
            blockNetworkLoads = settings.blockNetworkLoads
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            safeBrowsingEnabled = true
        }
        // A null backgroundColor leaves the current background unchanged.
        settings.backgroundColor?.let { webView.setBackgroundColor(it) }
        // This is a static WebView call, so it affects every WebView in the process, not just this
        // engine.
        WebView.setWebContentsDebuggingEnabled(settings.debuggingEnabled)
        // A fresh adapter is created on each configure call and replaces the previous one.
        webView.webViewClient = object : WebViewClient() {
            // With no client this returns false, so the WebView loads the URL itself.
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest,
            ): Boolean = client?.shouldOverrideUrlLoading(this@SystemWebEngine, request) ?: false

            // A null result, including when no client is set, lets the WebView fetch the resource
            // normally.
            override fun shouldInterceptRequest(
                view: WebView,
                request: WebResourceRequest,
            ): WebResourceResponse? = client?.shouldInterceptRequest(this@SystemWebEngine, request)

            // The observer hears of the page start before the client does.
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                observer?.onStarted(this@SystemWebEngine)
                client?.onPageStarted(this@SystemWebEngine, url, favicon)
            }

            override fun onPageFinished(view: WebView, url: String?) {
                client?.onPageFinished(this@SystemWebEngine, url)
            }

            override fun onPageCommitVisible(view: WebView, url: String?) {
                client?.onPageCommitVisible(this@SystemWebEngine, url)
            }

            override fun doUpdateVisitedHistory(
                view: WebView,
                url: String?,
                isReload: Boolean,
            ) {
                client?.doUpdateVisitedHistory(this@SystemWebEngine, url, isReload)
            }

            override fun onRenderProcessGone(
                view: WebView,
                detail: RenderProcessGoneDetail,
            ): Boolean {
                // The observer may take over a gone renderer; otherwise the engine tears itself down.
                if (destroyed) return true
                // An exception thrown by the observer counts as not handled, so the engine then
                // destroys itself.
                val handled = runCatching {
                    observer?.onRendererGone(this@SystemWebEngine, detail.didCrash()) ?: false
                }.getOrDefault(false)
                if (!handled) runCatching { destroy() }
                // Returning true tells the system the loss was dealt with, which keeps the app
                // process alive even after the engine is torn down.
                return true
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError,
            ) {
                // Only main-frame failures reach observer.onError and onMainFrameError; every
                // failure, subframes included, still goes to client.onReceivedError.
                if (request.isForMainFrame) {
                    observer?.onError(this@SystemWebEngine, error.errorCode)
                    client?.onMainFrameError(this@SystemWebEngine, error.errorCode)
                }
                client?.onReceivedError(
                    this@SystemWebEngine,
                    request,
                    error.errorCode,
                    error.description,
                )
            }

            override fun onReceivedHttpError(
                view: WebView,
                request: WebResourceRequest,
                errorResponse: WebResourceResponse,
            ) {
                // The HTTP status code is reported with the extra true argument; subresource HTTP
                // errors are not forwarded at all.
                if (request.isForMainFrame) {
                    observer?.onError(this@SystemWebEngine, errorResponse.statusCode, true)
                    client?.onMainFrameError(this@SystemWebEngine, errorResponse.statusCode, true)
                }
                super.onReceivedHttpError(view, request, errorResponse)
            }

            override fun onReceivedSslError(
                view: WebView,
                handler: SslErrorHandler,
                error: SslError,
            ) {
                // An SSL error counts as page-level only when its URL equals the WebView's current
                // URL; it is then reported with the fixed code -11.
                if (error.url == view.url) {
                    observer?.onError(this@SystemWebEngine, -11)
                    client?.onMainFrameError(this@SystemWebEngine, -11)
                }
                // The default WebViewClient handling cancels the request, so SSL errors never
                // proceed.
                super.onReceivedSslError(view, handler, error)
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                chromeClient?.onProgressChanged(this@SystemWebEngine, newProgress)
            }

            override fun onReceivedTitle(view: WebView, title: String?) {
                chromeClient?.onReceivedTitle(this@SystemWebEngine, title)
            }

            // Without a chromeClient this returns false, telling the WebView that no chooser was
            // shown.
            override fun onShowFileChooser(
                webView: WebView,
                callback: ValueCallback<Array<Uri>>,
                params: FileChooserParams,
            ): Boolean = chromeClient?.onShowFileChooser(this@SystemWebEngine, callback, params)
                ?: false

            override fun onPermissionRequest(request: PermissionRequest) {
                // With no chromeClient the request is denied at once rather than left pending; the
                // interface's default implementation denies as well.
                chromeClient?.onPermissionRequest(request) ?: request.deny()
            }

            override fun onPermissionRequestCanceled(request: PermissionRequest) {
                chromeClient?.onPermissionRequestCanceled(request)
            }
        }

        // With no downloadListener set, download requests are silently dropped.
        webView.setDownloadListener(DownloadListener { url, userAgent, contentDisposition, mimetype, size ->
            downloadListener?.onDownloadStart(url, userAgent, contentDisposition, mimetype, size)
        })
    }

    override fun loadUrl(url: String) = webView.loadUrl(url)

    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        webView.evaluateJavascript(script, callback)
    }

    override fun canGoBack(): Boolean = webView.canGoBack()

    override fun goBack() = webView.goBack()

    override fun setBackgroundColor(color: Int) = webView.setBackgroundColor(color)

    override fun stopLoading() = webView.stopLoading()

    override fun onPause() = webView.onPause()

    override fun onResume() = webView.onResume()

    /**
     * Listeners are cleared before any WebView call, so callbacks fired during teardown reach no
     * listener. The view is detached from its parent before WebView.destroy runs.
     */
    override fun destroy() {
        if (destroyed) return
        destroyed = true
        observer = null
        client = null
        chromeClient = null
        downloadListener = null
        // Each step is isolated so that one failure does not stop the rest of the teardown.
        runCatching { webView.settings.javaScriptEnabled = false }
        runCatching { webView.stopLoading() }
        runCatching { (webView.parent as? ViewGroup)?.removeView(webView) }
        runCatching { webView.webChromeClient = null }
        runCatching { webView.setDownloadListener(null) }
        runCatching { webView.destroy() }
    }
}
