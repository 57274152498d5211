package com.jalvofen.web.engine

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse

/**
 * Navigation and page-lifecycle callbacks fed by the engine adapter.
 */
interface WebEngineClient {
    /** Decide whether [request] navigates internally (`false`) or is handled elsewhere (`true`). */
    fun shouldOverrideUrlLoading(engine: WebEngine, request: WebResourceRequest): Boolean = false

    /**
     * Possibly replace the response for [request].
     * Return `null` to let WebKit fetch normally.
     */
    fun shouldInterceptRequest(engine: WebEngine, request: WebResourceRequest): WebResourceResponse? = null

    /**
     * All page callbacks default to no-ops; [url] may be null, so implementers must handle it.
     */
    fun onPageStarted(engine: WebEngine, url: String?, favicon: Bitmap?) {}

    fun onPageCommitVisible(engine: WebEngine, url: String?) {}

    fun onPageFinished(engine: WebEngine, url: String?) {}

    fun onReceivedError(engine: WebEngine, request: WebResourceRequest, errorCode: Int, description: CharSequence) {}

    /**
     * [http] defaults to false, so [code] counts as a non-HTTP error unless the caller says
     * otherwise.
     */
    fun onMainFrameError(engine: WebEngine, code: Int, http: Boolean = false) {}

    fun doUpdateVisitedHistory(engine: WebEngine, url: String?, isReload: Boolean) {}
}
