/*
 * Events a banner adapter delegate emits to report load outcome, display, user interaction and
 * impression for one ad.
 */
package io.cloudx.sdk.internal.ads.banner

import io.cloudx.sdk.CloudXError

sealed class BannerAdapterDelegateEvent {
    object Load : BannerAdapterDelegateEvent()
    object Show : BannerAdapterDelegateEvent()
    object Click : BannerAdapterDelegateEvent()
    /**
     * The only event that carries data; the delegate also stores this error as its last error
     * before emitting it.
     */
    data class Error(val error: CloudXError) : BannerAdapterDelegateEvent()
    object Hide : BannerAdapterDelegateEvent()
    object Expanded : BannerAdapterDelegateEvent()
    object Collapsed : BannerAdapterDelegateEvent()
    object Impression : BannerAdapterDelegateEvent()
}
