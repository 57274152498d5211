/*
 * Renders static HTML ad markup in a lazily built StaticWebView, displays it through
 * StaticAdActivity and reports lifecycle events to the listener. load() launches coroutines on one
 * scope that forward clicks, wait for an unrecoverable error and load the markup. show() sets the
 * shown flag so that later errors become show errors. destroy() cancels that scope, then destroys
 * the web view.
 */
package io.cloudx.sdk.internal.renderer

import android.content.Context
import io.cloudx.sdk.internal.util.ThreadUtils
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class StaticFullscreenAdImpl(
    private val context: Context,
    private val adm: String,
    override var listener: FullscreenAd.Listener?,
) : FullscreenAd<FullscreenAd.Listener> {

    private var shown = false
    /**
     * Limits onLoadError to one call, since both the error watcher and a failed loadHtml can reach
     * dispatchError.
     */
    private var loadErrorReported = false

    private val scope = ThreadUtils.createMainScope("StaticFullscreenAd")
    private val webViewLazy = lazy { createWebView() }
    private val webView: StaticWebView by webViewLazy

    private fun createWebView(): StaticWebView = StaticWebView(
        context = context,
        externalLinkHandler = ExternalLinkHandlerImpl(context)
    )

    override fun destroy() {
        scope.cancel()
        webView.destroy()
    }

    // Reports an unrecoverable web view error as a show error once shown, otherwise as a load error.
    fun dispatchError() {
        if (shown) {
            listener?.onShowError()
        } else if (!loadErrorReported) {
            loadErrorReported = true
            listener?.onLoadError()
        }
    }

    override fun load() {
        webView.clickthroughEvent.onEach {
            listener?.onClick()
        }.launchIn(scope)

        scope.launch {
            // Suspends until the flow emits true, skipping false values.
            webView.hasUnrecoverableError.first { it }
            dispatchError()
        }

        scope.launch {
            val renderResult = webView.loadHtml(adm)
            if (renderResult) {
                listener?.onLoad()
            } else {
                dispatchError()
            }
        }
    }

    override fun show() {
        scope.launch {
            shown = true
            listener?.run {
                onShow()
                onImpression()
            }
            try {
                StaticAdActivity.show(context, webView)
                // Runs only if StaticAdActivity.show returns normally, while onHide still runs on
                // an exception or cancellation.
                listener?.onComplete()
            } finally {
                listener?.onHide()
            }
        }
    }
}
