/*
 * Builds a new MetaRewardedAdapter on each create call. It passes the params by position in the
 * constructor's order: context, server extras, bid markup, reward, listener and logger.
 */
package io.cloudx.adapter.meta

import androidx.annotation.Keep

import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterFactory
import io.cloudx.sdk.adapter.CloudXRewardedAdapterParams

@Keep
internal object RewardedFactory : CloudXRewardedAdapterFactory {
    override fun create(params: CloudXRewardedAdapterParams): CloudXRewardedAdapter {
        return MetaRewardedAdapter(
            params.context,
            params.serverExtras,
            params.adm,
            params.reward,
            params.listener,
            params.logger
        )
    }
}
