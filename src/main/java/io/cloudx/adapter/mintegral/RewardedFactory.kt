/*
 * Builds a fresh MintegralRewardedAdapter on each call, copying the params fields one to one. No
 * validation happens here; the extras and the bid token are checked only when load runs.
 */
package io.cloudx.adapter.mintegral

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterFactory
import io.cloudx.sdk.adapter.CloudXRewardedAdapterParams

@Keep
object RewardedFactory : CloudXRewardedAdapterFactory {
    override fun create(params: CloudXRewardedAdapterParams): CloudXRewardedAdapter {
        return MintegralRewardedAdapter(
            context = params.context,
            serverExtras = params.serverExtras,
            adm = params.adm,
            reward = params.reward,
            listener = params.listener,
            logger = params.logger
        )
    }
}
