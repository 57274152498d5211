/*
 * Builds a Meta interstitial adapter for the CloudX SDK from the interstitial parameters, passing
 * the placement extras, bid markup, listener and logger; no SDK version is forwarded.
 */
package io.cloudx.adapter.meta

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterFactory
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterParams

@Keep
object InterstitialFactory : CloudXInterstitialAdapterFactory {
    override fun create(params: CloudXInterstitialAdapterParams): CloudXInterstitialAdapter {
        return MetaInterstitialAdapter(
            context = params.context,
            serverExtras = params.serverExtras,
            adm = params.adm,
            listener = params.listener,
            logger = params.logger
        )
    }
}
