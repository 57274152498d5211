/*
 * Wraps a banner CloudXAdViewAdapter and turns its listener callbacks into a shared flow of
 * BannerAdapterDelegateEvent values. Each callback launches on a main-thread scope to emit the
 * matching event. Click, impression and error callbacks are first reported synchronously to the
 * AdLifecycleTracker. load() starts the adapter load and suspends until the first Load or Error
 * event. The view delivered with Load is kept so destroy() can detach it from the container after
 * cancelling the scope and destroying the adapter.
 */
package io.cloudx.sdk.internal.ads.banner

import android.os.Bundle
import android.view.View
import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterListener
import io.cloudx.sdk.internal.adapter.AdapterParamsFactory
import io.cloudx.sdk.internal.ads.AdLifecycleTracker
import io.cloudx.sdk.internal.util.ThreadUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal class BannerAdapterDelegateImpl(
    override val adFormat: CloudXAdFormat,
    override val adUnitId: String,
    override val networkName: String,
    override val networkPlacement: String?,
    override val revenue: Double,
    override val placement: String?,
    private val customData: String?,
    private val adLifecycleTracker: AdLifecycleTracker,
    private val adViewContainer: CXAdViewContainer,
    createBannerAdapter: (listener: CloudXAdViewAdapterListener) -> CloudXAdViewAdapter,
) : BannerAdapterDelegate {

    /**
     * Written from the main scope when the ad loads and read in destroy(), which may be called
     * from another thread.
     */
    @Volatile
    private var bannerView: View? = null
    private val scope: CoroutineScope = ThreadUtils.createMainScope(NAME)

    /**
     * No replay or buffer, so emit suspends until current subscribers take the event, and an event
     * emitted with no subscriber is dropped.
     */
    private val eventFlow = MutableSharedFlow<BannerAdapterDelegateEvent>()
    private val lastErrorState = MutableStateFlow<CloudXError?>(null)

    override val event: SharedFlow<BannerAdapterDelegateEvent> = eventFlow
    override val lastErrorEvent: StateFlow<CloudXError?> = lastErrorState
    /**
     * Declared after scope and the flows, so those fields are already initialized when the factory
     * receives the listener.
     */
    private val adapter: CloudXAdViewAdapter = createBannerAdapter(createAdapterListener())

    private fun createAdapterListener(): CloudXAdViewAdapterListener = object : CloudXAdViewAdapterListener {
        override fun onAdClicked(extraInfo: Bundle?) {
            adLifecycleTracker.trackClick(placement, customData)
            scope.launch { sendAdClicked() }
        }

        override fun onAdCollapsed(extraInfo: Bundle?) {
            scope.launch { sendAdCollapsed() }
        }

        override fun onAdDisplayed(extraInfo: Bundle?) {
            scope.launch { sendAdDisplayed() }
        }

        // The error is tracked on the calling thread, while the stored error and the emitted event
        // are set later on the main scope.
        override fun onAdError(error: CloudXError, extraInfo: Bundle?) {
            adLifecycleTracker.trackError(error)
            scope.launch { sendAdError(error) }
        }

        override fun onAdExpanded(extraInfo: Bundle?) {
            scope.launch { sendAdExpanded() }
        }

        override fun onAdHidden(extraInfo: Bundle?) {
            scope.launch { sendAdHidden() }
        }

        override fun onAdImpression(extraInfo: Bundle?) {
            adLifecycleTracker.trackImpression(placement, customData)
            scope.launch {
                sendAdImpression()
            }
        }

        override fun onAdLoaded(view: View, extraInfo: Bundle?) {
            scope.launch { sendAdLoaded(view) }
        }
    }

    private suspend fun sendAdClicked() {
        eventFlow.emit(BannerAdapterDelegateEvent.Click)
    }

    private suspend fun sendAdCollapsed() {
        eventFlow.emit(BannerAdapterDelegateEvent.Collapsed)
    }

    private suspend fun sendAdDisplayed() {
        eventFlow.emit(BannerAdapterDelegateEvent.Show)
    }

    private suspend fun sendAdError(cloudXError: CloudXError) {
        lastErrorState.value = cloudXError
        eventFlow.emit(BannerAdapterDelegateEvent.Error(cloudXError))
    }

    private suspend fun sendAdExpanded() {
        eventFlow.emit(BannerAdapterDelegateEvent.Expanded)
    }

    private suspend fun sendAdHidden() {
        eventFlow.emit(BannerAdapterDelegateEvent.Hide)
    }

    private suspend fun sendAdImpression() {
        eventFlow.emit(BannerAdapterDelegateEvent.Impression)
    }

    /**
     * The view is stored before Load is emitted, so a collector reacting to Load can rely on
     * destroy() detaching it.
     */
    private suspend fun sendAdLoaded(bannerView: View) {
        this.bannerView = bannerView
        eventFlow.emit(BannerAdapterDelegateEvent.Load)
    }

    /**
     * Cancelling the scope first stops any pending emits and a suspended load().
     */
    override fun destroy() {
        scope.cancel()
        adapter.destroy()
        // The field is cleared before removal is posted to the main thread, so a second destroy()
        // does not remove the view again.
        bannerView?.let { view ->
            bannerView = null
            ThreadUtils.runOnMain { adViewContainer.onRemove(view) }
        }
    }

    /**
     * The waiting coroutine runs on the delegate scope and is created before adapter.load is
     * called.
     */
    override suspend fun load(): Boolean {
        // Wait for the first event that ends the load attempt: either loaded or failed.
        val evtJob = scope.async {
            event.first {
                it is BannerAdapterDelegateEvent.Load || it is BannerAdapterDelegateEvent.Error
            }
        }
        adapter.load(AdapterParamsFactory.createLoadParams())
        // Returns true for Load and false for Error; if destroy() cancels the scope first, await
        // throws a cancellation instead.
        return evtJob.await() is BannerAdapterDelegateEvent.Load
    }

    private companion object {
        const val NAME = "BannerAdapterDelegate"
    }
}
