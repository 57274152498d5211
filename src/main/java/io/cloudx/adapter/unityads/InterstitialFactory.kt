/*
 * Builds a Unity Ads interstitial adapter from CloudX params, passing server extras, bid markup,
 * listener, logger and SDK version positionally, so their order must match the adapter
 * constructor.
 */
package io.cloudx.adapter.unityads

import androidx.annotation.Keep

import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterFactory
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterParams

@Keep
object InterstitialFactory : CloudXInterstitialAdapterFactory {

    override fun create(params: CloudXInterstitialAdapterParams): CloudXInterstitialAdapter =
        UnityAdsInterstitialAdapter(
            params.serverExtras,
            params.adm,
            params.listener,
            params.logger,
            params.sdkVersion,
        )
}
