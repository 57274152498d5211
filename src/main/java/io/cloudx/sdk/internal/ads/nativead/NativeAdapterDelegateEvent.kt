package io.cloudx.sdk.internal.ads.nativead

import android.os.Bundle
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXNativeAd

/**
 * Events emitted during the native ad lifecycle.
 */
internal sealed class NativeAdapterDelegateEvent {
    /** Adapter has loaded the native ad. */
    data class NativeAdLoaded(
        val nativeAd: CloudXNativeAd,
        val extraInfo: Bundle?,
    ) : NativeAdapterDelegateEvent()

    /** An error occurred. */
    data class Error(val error: CloudXError) : NativeAdapterDelegateEvent()

    /** The native ad was clicked by the user. */
    object Click : NativeAdapterDelegateEvent()

    /** The native ad impression was recorded. */
    data class Impression(val extraInfo: Bundle?) : NativeAdapterDelegateEvent()

    /** The native ad was closed. */
    object Closed : NativeAdapterDelegateEvent()

    /** The native ad expired. */
    object Expired : NativeAdapterDelegateEvent()
}
