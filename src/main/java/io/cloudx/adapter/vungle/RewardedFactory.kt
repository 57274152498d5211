/*
 * Builds a VungleRewardedAdapter for each rewarded request. It passes the context, server extras,
 * bid markup, reward, listener and logger through; the reward is passed only here, not by the
 * other factories.
 */
package io.cloudx.adapter.vungle

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterFactory
import io.cloudx.sdk.adapter.CloudXRewardedAdapterParams

@Keep
object RewardedFactory : CloudXRewardedAdapterFactory {
    override fun create(params: CloudXRewardedAdapterParams): CloudXRewardedAdapter {
        return VungleRewardedAdapter(
            params.context,
            params.serverExtras,
            params.adm,
            params.reward,
            params.listener,
            params.logger
        )
    }
}
