/*
 * Wraps a network interstitial adapter, turning its listener callbacks into a shared event stream
 * and reporting clicks, impressions and errors to the lifecycle tracker. load() subscribes for the
 * first Load or Error event before it asks the adapter to load, then reports success by which of
 * the two came first. show() stores the placement and custom data first, so later click and
 * impression tracking carries them. After destroy() cancels the scope, events are no longer
 * emitted, although the tracker calls in the listener still run.
 */
package io.cloudx.sdk.internal.ads.fullscreen.interstitial

import android.app.Activity
import android.os.Bundle

import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener
import io.cloudx.sdk.internal.adapter.AdapterParamsFactory
import io.cloudx.sdk.internal.ads.AdLifecycleTracker
import io.cloudx.sdk.internal.util.ThreadUtils

import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first

/**
 * Implementation of [InterstitialAdapterDelegate]; adapter events are emitted from a main-thread scope.
 */
internal class InterstitialAdapterDelegateImpl(
    override val adUnitId: String,
    override val networkName: String,
    override val networkPlacement: String?,
    override val revenue: Double,
    private val adLifecycleTracker: AdLifecycleTracker,
    private val trackPlacementAndCustomData: (String?, String?) -> Unit,
    createInterstitialAdapter: (CloudXInterstitialAdapterListener) -> CloudXInterstitialAdapter,
) : InterstitialAdapterDelegate {

    /**
     * The flow has no replay or buffer, so an emit suspends until current subscribers take it, and
     * an event emitted with no subscriber is lost.
     */
    private val _event = MutableSharedFlow<InterstitialAdapterDelegateEvent>()
    override val event: SharedFlow<InterstitialAdapterDelegateEvent> = _event

    private val _lastErrorEvent = MutableStateFlow<CloudXError?>(null)
    override val lastErrorEvent: StateFlow<CloudXError?> = _lastErrorEvent

    override var placement: String? = null
        private set

    private var customData: String? = null

    override val adFormat: CloudXAdFormat = CloudXAdFormat.INTERSTITIAL

    /**
     * Scope shared by the event coroutines; cancelled when this adapter is destroyed.
     */
    private val scope = ThreadUtils.createMainScope("InterstitialAdapterDelegate")

    /**
     * Declared after the scope and flows, because the listener's callbacks use them once the
     * adapter starts calling back.
     */
    private val adapter = createInterstitialAdapter(createAdapterListener())

    private fun createAdapterListener(): CloudXInterstitialAdapterListener = object : CloudXInterstitialAdapterListener {
        override fun onAdClicked(extraInfo: Bundle?) {
            // These are the values from the latest show(), or null if show() has not been called.
            adLifecycleTracker.trackClick(placement = placement, customData = customData)
            scope.launch { _event.emit(InterstitialAdapterDelegateEvent.Click) }
        }

        override fun onAdDisplayed(extraInfo: Bundle?) {
            scope.launch { _event.emit(InterstitialAdapterDelegateEvent.Show) }
        }

        override fun onAdError(error: CloudXError, extraInfo: Bundle?) {
            adLifecycleTracker.trackError(error)
            scope.launch {
                _event.emit(InterstitialAdapterDelegateEvent.Error(error))
                // The error is also kept as state so later observers can still read it.
                _lastErrorEvent.value = error
            }
        }

        override fun onAdHidden(extraInfo: Bundle?) {
            scope.launch { _event.emit(InterstitialAdapterDelegateEvent.Hide) }
        }

        override fun onAdImpression(extraInfo: Bundle?) {
            adLifecycleTracker.trackImpression(placement = placement, customData = customData)
            scope.launch { _event.emit(InterstitialAdapterDelegateEvent.Impression) }
        }

        override fun onAdLoaded(extraInfo: Bundle?) {
            scope.launch { _event.emit(InterstitialAdapterDelegateEvent.Load) }
        }
    }

    override fun destroy() {
        // The scope is cancelled before the adapter is torn down, so any callback during teardown
        // emits no event.
        scope.cancel()
        adapter.destroy()
    }

    override suspend fun load(): Boolean {
        // The waiter starts before adapter.load, so the unbuffered flow already has a subscriber
        // for the load result.
        val evtJob = scope.async { event.first { it is InterstitialAdapterDelegateEvent.Load || it is InterstitialAdapterDelegateEvent.Error } }
        adapter.load(AdapterParamsFactory.createLoadParams())
        // Returns true for Load and false for Error. If destroy() cancels the scope first, await
        // throws CancellationException.
        return evtJob.await() is InterstitialAdapterDelegateEvent.Load
    }

    override fun show(activity: Activity, placement: String?, customData: String?) {
        this.placement = placement
        this.customData = customData
        // The caller's tracking callback sees the placement and custom data before the adapter is
        // asked to show.
        trackPlacementAndCustomData(placement, customData)
        adapter.show(AdapterParamsFactory.createShowParams(activity))
    }

    override fun isAdReady(): Boolean {
        return adapter.isAdReady()
    }
}
