/*
 * Builds a Unity Ads rewarded adapter from CloudX params; unlike the interstitial factory it also
 * passes the reward, and the arguments are positional, so their order must match the adapter
 * constructor.
 */
package io.cloudx.adapter.unityads

import androidx.annotation.Keep

import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterFactory
import io.cloudx.sdk.adapter.CloudXRewardedAdapterParams

@Keep
object RewardedFactory : CloudXRewardedAdapterFactory {

    override fun create(params: CloudXRewardedAdapterParams): CloudXRewardedAdapter =
        UnityAdsRewardedAdapter(
            params.serverExtras,
            params.adm,
            params.reward,
            params.listener,
            params.logger,
            params.sdkVersion,
        )
}
