/*
 * Full-screen delegate whose events are InterstitialAdapterDelegateEvent values.
 */
package io.cloudx.sdk.internal.ads.fullscreen.interstitial

import io.cloudx.sdk.internal.ads.fullscreen.FullscreenAdapterDelegate

internal interface InterstitialAdapterDelegate : FullscreenAdapterDelegate<InterstitialAdapterDelegateEvent>
