/*
 * Sets up a hidden, transparent WebView with JavaScript and DOM storage on and file and content
 * access off, then attaches a WebViewClientImpl and re-exposes its error and clickthrough flows.
 * The client and this view share one main-thread scope, which the client uses to emit
 * clickthroughs and which destroy cancels. loadHtml loads the markup on the main thread, then
 * suspends until the client reports either a finished page or an error.
 */
package io.cloudx.sdk.internal.renderer

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.util.ThreadUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
internal class StaticWebView(
    context: Context,
    externalLinkHandler: ExternalLinkHandler
) : BaseWebView(context) {

    private val logger = CXLogger.forComponent("StaticWebView")

    val scope: CoroutineScope
    private val webViewClient: WebViewClientImpl

    val hasUnrecoverableError: StateFlow<Boolean>
    val clickthroughEvent: SharedFlow<Unit>

    init {
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY)
        isHorizontalScrollBarEnabled = false
        isVerticalScrollBarEnabled = false

        settings.apply {
            setSupportZoom(false)
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = false
            allowContentAccess = false
        }

        setBackgroundColor(Color.TRANSPARENT)
        visibility = GONE

        // Must be created before the client below, because the client launches its clickthrough
        // emissions in this scope.
        scope = ThreadUtils.createMainScope("StaticWebView")

        webViewClient = WebViewClientImpl(scope, externalLinkHandler).also {
            setWebViewClient(it)
        }

        hasUnrecoverableError = webViewClient.hasErrorFlow
        clickthroughEvent = webViewClient.clickthroughEvent
    }

    override fun destroy() {
        super.destroy()
        // Cancelling after the view is torn down drops any clickthrough emission still pending in
        // the scope.
        scope.cancel()
    }

    suspend fun loadHtml(html: String) = coroutineScope {
        withContext(Dispatchers.Main) {
            try {
                loadDataWithDefaultBaseUrl(this@StaticWebView, applyCSSRenderingFix(html))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                logger.e(e.toString())
            }

            // Returns the pageLoaded half of the first pair where either flag is true:
            // (true,false) gives true, (false,true) gives false, (true,true) gives true. The flags
            // are never reset, so a second call returns the earlier state at once.
            combine(
                webViewClient.pageLoadedFlow,
                webViewClient.hasErrorFlow
            ) { b1, b2 -> b1 to b2 }
                .first { (pageLoaded, hasError) ->
                    pageLoaded || hasError
                }.first
        }
    }
}
