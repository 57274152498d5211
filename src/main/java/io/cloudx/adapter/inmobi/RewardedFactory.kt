/*
 * Builds the InMobi rewarded adapter for the CloudX SDK by mapping the rewarded parameters,
 * including the reward and the ad markup, onto a new InMobiRewardedAdapter.
 */
package io.cloudx.adapter.inmobi

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterFactory
import io.cloudx.sdk.adapter.CloudXRewardedAdapterParams

/**
 * InMobi rewarded ad adapter factory.
 */
@Keep
object RewardedFactory : CloudXRewardedAdapterFactory {
    override fun create(params: CloudXRewardedAdapterParams): CloudXRewardedAdapter {
        // The SDK's adm field is passed under the adapter's adMarkup parameter name.
        return InMobiRewardedAdapter(
            context = params.context,
            serverExtras = params.serverExtras,
            adMarkup = params.adm,
            reward = params.reward,
            listener = params.listener,
            logger = params.logger,
            sdkVersion = params.sdkVersion
        )
    }
}
