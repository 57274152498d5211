package io.cloudx.sdk.internal.adapter

import android.content.Context
import android.os.Bundle
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterParams

/**
 * Internal implementation of interstitial ad parameters for CloudX SDK.
 * Provides ad load parameters for interstitial ads.
 * Contains all necessary data for loading interstitial ads.
 */
internal class InterstitialParamsImpl(
    override val context: Context,
    override val adUnitId: String,
    override val adm: String,
    override val serverExtras: Bundle,
    localExtras: Map<String, Any>,
    override val listener: CloudXInterstitialAdapterListener,
    override val logger: CloudXLogger
) : CloudXInterstitialAdapterParams {

    /**
     * localExtras is exposed as the same map reference the caller passed. It is not copied, so the
     * caller's changes to a mutable map stay visible.
     */
    override val localExtras = localExtras
    override val sdkVersion: String = io.cloudx.sdk.internal.adapter.sdkVersion
    override val sdkVersionCode: Int = io.cloudx.sdk.internal.adapter.sdkVersionCode
}
