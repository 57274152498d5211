package io.cloudx.sdk.internal.ads.nativead

import io.cloudx.sdk.CloudXNativeAd
import io.cloudx.sdk.internal.ads.CXAdapterDelegate

import kotlinx.coroutines.flow.SharedFlow

/**
 * Adapter delegate for native ads; publishes its events as [NativeAdapterDelegateEvent]s.
 */
internal interface NativeAdapterDelegate : CXAdapterDelegate {
    /**
     * Shared flow of events, delivered to every collector.
     */
    val event: SharedFlow<NativeAdapterDelegateEvent>

    /**
     * The loaded native ad, or null if none is available.
     */
    val loadedNativeAd: CloudXNativeAd?
}
