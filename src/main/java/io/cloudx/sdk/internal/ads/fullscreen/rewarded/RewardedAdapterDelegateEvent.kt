/*
 * Lists the events a rewarded adapter delegate can emit: Error and Reward carry a payload and the
 * rest are singletons, and RewardedManager maps most of them to fullscreen events.
 */
package io.cloudx.sdk.internal.ads.fullscreen.rewarded

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXReward

sealed class RewardedAdapterDelegateEvent {
    object Load : RewardedAdapterDelegateEvent()
    data class Error(val error: CloudXError) : RewardedAdapterDelegateEvent()
    object Show : RewardedAdapterDelegateEvent()
    object Hide : RewardedAdapterDelegateEvent()
    object Click : RewardedAdapterDelegateEvent()
    data class Reward(val reward: CloudXReward) : RewardedAdapterDelegateEvent()
    object Impression : RewardedAdapterDelegateEvent()
}
