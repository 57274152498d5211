package io.cloudx.sdk.internal.renderer

import android.content.Context
import android.view.View
import android.view.ViewTreeObserver
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterListener
import io.cloudx.sdk.adapter.CloudXAdapterLoadParams
import io.cloudx.sdk.internal.util.ThreadUtils
import io.cloudx.sdk.toCloudXError
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Banner adapter that renders HTML ad markup received via a bid response.
 *
 * Handles the common plumbing:
 * - Create and manage a [StaticWebView] with external link handling
 * - Load HTML via [StaticWebView.loadHtml]
 * - Detect clicks via [StaticWebView.clickthroughEvent]
 * - Detect render failure via [StaticWebView.hasUnrecoverableError]
 * - Report display and impression once, on the first layout pass where the view is shown
 * - [destroy] cancels pending work and cleans up the WebView
 */
class StaticBidBanner(
    private val context: Context,
    private val adm: String,
    private val listener: CloudXAdViewAdapterListener,
) : CloudXAdViewAdapter {

    /**
     * Main-thread scope, because the WebView may only be touched on the UI thread.
     */
    private val scope = ThreadUtils.createMainScope("StaticBidBanner")

    /**
     * Global layout fires on every layout pass, so this flag keeps display and impression reports
     * to one each.
     */
    private var impressionRecorded = false

    private lateinit var layoutListener: ViewTreeObserver.OnGlobalLayoutListener

    private val webView by lazy {
        StaticWebView(context, ExternalLinkHandlerImpl(context)).apply {
            layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
                // isShown is true only when this view and all its ancestors are visible and
                // attached to a window.
                if (!impressionRecorded && isShown) {
                    impressionRecorded = true
                    listener.onAdDisplayed()
                    listener.onAdImpression()
                }
            }
            viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        }
    }

    override fun destroy() {
        // Cancelled first so the click and error collectors stop before the WebView they observe
        // is destroyed.
        scope.cancel()
        webView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        webView.destroy()
    }

    override fun load(params: CloudXAdapterLoadParams) {
        // Click detection
        webView.clickthroughEvent.onEach { listener.onAdClicked() }.launchIn(scope)
        // Render failure detection
        scope.launch {
            // Suspends until the first true value, so the error is reported at most once per
            // launch.
            webView.hasUnrecoverableError.first { it }
            listener.onAdError(CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError())
        }
        scope.launch {
            val success = webView.loadHtml(adm)
            if (success) {
                listener.onAdLoaded(webView)
                // Made visible after onAdLoaded hands it over; the next layout pass where it is
                // shown records the impression.
                webView.visibility = View.VISIBLE
            }
            // A failed load is reported once, by the render failure detection above.
        }
    }
}
