/*
 * Turns WebView callbacks into flows: one flag for a fully loaded page, one for any load or
 * render-process error, and a stream of clickthrough events. Both flags only ever move from false
 * to true. Every link navigation is intercepted and passed to the external link handler, and a
 * clickthrough is emitted only when that handler returns true.
 */
package io.cloudx.sdk.internal.renderer

import android.os.Build.VERSION_CODES
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import io.cloudx.sdk.internal.CXLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

internal class WebViewClientImpl(
    val scope: CoroutineScope,
    val externalLinkHandler: ExternalLinkHandler,
) : WebViewClient() {

    private val logger = CXLogger.forComponent("WebViewClientImpl")
    private val pageLoaded = MutableStateFlow(false)
    val pageLoadedFlow: StateFlow<Boolean> = pageLoaded

    private val hasError = MutableStateFlow(false)
    val hasErrorFlow: StateFlow<Boolean> = hasError

    /**
     * Has no replay or buffer, so an event emitted while nothing is collecting is lost.
     */
    private val clickthroughEvents = MutableSharedFlow<Unit>()
    val clickthroughEvent: SharedFlow<Unit> = clickthroughEvents

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // Check if progress is 100%
        if (view?.progress == 100) {
            pageLoaded.value = true
        }
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        hasError.value = true
        logger.e("onReceivedError $description")
    }

    @RequiresApi(VERSION_CODES.O)
    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        hasError.value = true
        logger.e("onRenderProcessGone")

        // Returning true tells the WebView the crash was handled, so the app process is not killed
        // with it.
        return true
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (externalLinkHandler(url.orEmpty())) {
            // Launched because emit suspends and this callback must return synchronously.
            scope.launch {
                clickthroughEvents.emit(Unit)
            }
        }
        // We handle all links: open in external app or not, we never return false.
        return true
    }
}
