/*
 * Turns a network native-ad adapter's listener callbacks into coroutine events on a main-thread
 * scope. Each callback launches on that scope and emits an event on a shared flow. Clicks, errors
 * and impressions are also reported to the lifecycle tracker, a load stores the ad, and an error
 * updates the last-error state. load() subscribes to these events, starts the adapter load, then
 * suspends until a loaded or error event arrives. destroy() cancels the scope before destroying
 * the adapter.
 */
package io.cloudx.sdk.internal.ads.nativead

import android.os.Bundle
import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXNativeAd
import io.cloudx.sdk.adapter.CloudXNativeAdAdapter
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterListener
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

internal class NativeAdapterDelegateImpl(
    override val adFormat: CloudXAdFormat,
    override val adUnitId: String,
    override val networkName: String,
    override val networkPlacement: String?,
    override val revenue: Double,
    override val placement: String?,
    private val adLifecycleTracker: AdLifecycleTracker,
    createNativeAdapter: (CloudXNativeAdAdapterListener) -> CloudXNativeAdAdapter,
) : NativeAdapterDelegate {
    private val scope: CoroutineScope = ThreadUtils.createMainScope("NativeAdapterDelegate")

    /**
     * With no replay and no buffer, an event emitted while nothing is collecting is dropped, which
     * is why load() needs its subscription first.
     */
    private val mutableEvent = MutableSharedFlow<NativeAdapterDelegateEvent>()
    override val event: SharedFlow<NativeAdapterDelegateEvent> = mutableEvent

    private val mutableLastError = MutableStateFlow<CloudXError?>(null)
    override val lastErrorEvent: StateFlow<CloudXError?> = mutableLastError

    override var loadedNativeAd: CloudXNativeAd? = null
        private set

    /**
     * Declared after the scope and flows, so they are initialized before the adapter can call the
     * listener.
     */
    private val nativeAdapter = createNativeAdapter(createAdapterListener())

    private fun createAdapterListener(): CloudXNativeAdAdapterListener {
        return object : CloudXNativeAdAdapterListener {
            override fun onAdClicked(extraInfo: Bundle?) {
                scope.launch {
                    mutableEvent.emit(NativeAdapterDelegateEvent.Click)
                    adLifecycleTracker.trackClick()
                }
            }

            override fun onAdClosed(extraInfo: Bundle?) {
                scope.launch { mutableEvent.emit(NativeAdapterDelegateEvent.Closed) }
            }

            override fun onAdError(error: CloudXError, extraInfo: Bundle?) {
                scope.launch {
                    mutableEvent.emit(NativeAdapterDelegateEvent.Error(error))
                    // The Error event is emitted before lastErrorEvent changes, so a collector
                    // reacting to it may still read the previous error.
                    mutableLastError.value = error
                    adLifecycleTracker.trackError(error)
                }
            }

            override fun onAdExpired(extraInfo: Bundle?) {
                scope.launch { mutableEvent.emit(NativeAdapterDelegateEvent.Expired) }
            }

            override fun onAdImpression(extraInfo: Bundle?) {
                scope.launch {
                    mutableEvent.emit(NativeAdapterDelegateEvent.Impression(extraInfo))
                    adLifecycleTracker.trackImpression()
                }
            }

            override fun onNativeAdLoaded(nativeAd: CloudXNativeAd, extraInfo: Bundle?) {
                scope.launch {
                    // Stored before emitting, so nativeAd is already set when load() sees the
                    // loaded event and returns true.
                    loadedNativeAd = nativeAd
                    mutableEvent.emit(NativeAdapterDelegateEvent.NativeAdLoaded(nativeAd, extraInfo))
                }
            }
        }
    }

    override fun destroy() {
        // Cancelling first stops pending launches and any load() await, so callbacks fired during
        // adapter teardown emit nothing.
        scope.cancel()
        nativeAdapter.destroy()
    }

    override val nativeAd: CloudXNativeAd?
        get() = loadedNativeAd

    override suspend fun load(): Boolean {
        // Subscribe before starting the load so the terminal event is not missed.
        val evtJob = scope.async {
            event.first { it is NativeAdapterDelegateEvent.NativeAdLoaded || it is NativeAdapterDelegateEvent.Error }
        }

        nativeAdapter.load(AdapterParamsFactory.createLoadParams())

        // There is no timeout: if the adapter never reports, this waits until destroy() cancels
        // the scope. For example, an Error event yields false.
        return evtJob.await() is NativeAdapterDelegateEvent.NativeAdLoaded
    }
}
