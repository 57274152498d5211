/*
 * Adds the rewarded event listener and the reward tied to the ad to the shared factory parameters.
 */
package io.cloudx.sdk.adapter

import androidx.annotation.RestrictTo
import io.cloudx.sdk.CloudXReward

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface CloudXRewardedAdapterParams : CloudXAdapterFactoryParams {
    val listener: CloudXRewardedAdapterListener
    val reward: CloudXReward
}
