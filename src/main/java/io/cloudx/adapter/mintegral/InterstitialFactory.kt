/*
 * Builds a new MintegralInterstitialAdapter on each create call, passing the context, server
 * extras, adm, listener and logger from the CloudX params through; unlike the ad view factory, no
 * size is passed.
 */
package io.cloudx.adapter.mintegral

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterFactory
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterParams

@Keep
internal object InterstitialFactory : CloudXInterstitialAdapterFactory {
    override fun create(params: CloudXInterstitialAdapterParams): CloudXInterstitialAdapter {
        return MintegralInterstitialAdapter(
            context = params.context,
            serverExtras = params.serverExtras,
            adm = params.adm,
            listener = params.listener,
            logger = params.logger
        )
    }
}
