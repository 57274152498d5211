/*
 * Full-screen delegate emitting RewardedAdapterDelegateEvent values.
 */
package io.cloudx.sdk.internal.ads.fullscreen.rewarded

import io.cloudx.sdk.internal.ads.fullscreen.FullscreenAdapterDelegate

internal interface RewardedAdapterDelegate : FullscreenAdapterDelegate<RewardedAdapterDelegateEvent>
