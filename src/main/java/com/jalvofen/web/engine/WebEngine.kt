/*
 * Defines the engine contract callers use: an embeddable view, four replaceable listener slots,
 * and navigation, script and lifecycle calls. configure falls back to default WebEngineSettings
 * when called without arguments.
 */
package com.jalvofen.web.engine

import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView

interface WebEngine {
    val view: View
    val androidWebView: WebView?
    val capabilities: WebEngineCapabilities
    var client: WebEngineClient?
    var chromeClient: WebEngineChromeClient?
    var downloadListener: WebEngineDownloadListener?
    var observer: WebEngineObserver?
    val url: String?
    val title: String?

    fun configure(settings: WebEngineSettings = WebEngineSettings())
    fun loadUrl(url: String)
    fun evaluateJavascript(script: String, callback: ValueCallback<String>? = null)
    fun canGoBack(): Boolean
    fun goBack()
    fun setBackgroundColor(color: Int)
    fun stopLoading()
    fun onPause()
    fun onResume()
    /**
     * SystemWebEngine makes repeated calls to this a no-op.
     */
    fun destroy()
}
