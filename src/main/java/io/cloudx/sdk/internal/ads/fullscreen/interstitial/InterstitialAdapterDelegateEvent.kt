/*
 * Defines the fixed set of events an interstitial adapter delegate can report: load, error
 * carrying a CloudXError, show, impression, click and hide.
 */
package io.cloudx.sdk.internal.ads.fullscreen.interstitial

import io.cloudx.sdk.CloudXError

sealed class InterstitialAdapterDelegateEvent {
    object Load : InterstitialAdapterDelegateEvent()
    data class Error(val error: CloudXError) : InterstitialAdapterDelegateEvent()
    object Show : InterstitialAdapterDelegateEvent()
    object Impression : InterstitialAdapterDelegateEvent()
    object Click : InterstitialAdapterDelegateEvent()
    object Hide : InterstitialAdapterDelegateEvent()
}
