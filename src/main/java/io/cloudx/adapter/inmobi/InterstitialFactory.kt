/*
 * Builds the InMobi interstitial adapter for the CloudX SDK by copying the SDK-supplied
 * interstitial parameters into a new InMobiInterstitialAdapter.
 */
package io.cloudx.adapter.inmobi

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterFactory
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterParams

/**
 * InMobi interstitial ad adapter factory.
 */
@Keep
object InterstitialFactory : CloudXInterstitialAdapterFactory {
    /**
     * Each call creates a new adapter and the object caches nothing, so separate load attempts
     * never share adapter state.
     */
    override fun create(params: CloudXInterstitialAdapterParams): CloudXInterstitialAdapter {
        return InMobiInterstitialAdapter(
            context = params.context,
            serverExtras = params.serverExtras,
            adm = params.adm,
            listener = params.listener,
            logger = params.logger,
            sdkVersion = params.sdkVersion
        )
    }
}
