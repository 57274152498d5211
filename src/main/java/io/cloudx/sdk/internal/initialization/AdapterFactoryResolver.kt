/*
 * Builds an AdapterFactories for a set of ad networks by loading classes whose names join each
 * network's package prefix with a role suffix. Each network is tried for six roles. A load that
 * returns null, or an object of the wrong type, just leaves the network out of that role's map.
 * The CloudX network gets the built-in renderer initializer instead. The result fails when the set
 * is empty or when no initializer at all was found.
 */
package io.cloudx.sdk.internal.initialization

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.adapter.CloudXAdViewAdapterFactory
import io.cloudx.sdk.adapter.CloudXAdapterBidRequestExtrasProvider
import io.cloudx.sdk.adapter.CloudXAdapterInitializer
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterFactory
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterFactory
import io.cloudx.sdk.adapter.CloudXRewardedAdapterFactory
import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.toAdapterPackagePrefix
import io.cloudx.sdk.internal.renderer.CloudXRendererAdViewFactory
import io.cloudx.sdk.internal.renderer.CloudXRendererInitializer
import io.cloudx.sdk.internal.renderer.CloudXRendererInterstitialFactory
import io.cloudx.sdk.internal.renderer.CloudXRendererRewardedFactory
import io.cloudx.sdk.internal.telemetry.MetricsTelemetryTracker
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.toFailure
import io.cloudx.sdk.internal.util.toSuccess

/**
 * Resolves adapter factories and initializers for the given ad networks via the class loader.
 */
internal class AdapterFactoryResolver {

    private val logger = CXLogger.forComponent("AdapterFactoryResolver")

    fun resolveAdapterFactories(
        networks: Set<AdNetwork>,
        tracker: MetricsTelemetryTracker,
    ): CXResult<AdapterFactories> {

        // Checked before the loop, so an empty set reports NO_NETWORKS_CONFIGURED rather than
        // NO_ADAPTERS_FOUND.
        if (networks.isEmpty()) {
            logger.e("No ad networks configured")
            return CloudXError(CloudXErrorCode.NO_NETWORKS_CONFIGURED).toFailure()
        }

        val initializers = mutableMapOf<AdNetwork, CloudXAdapterInitializer>()
        val bidRequestExtrasProviders = mutableMapOf<AdNetwork, CloudXAdapterBidRequestExtrasProvider>()
        val banners = mutableMapOf<AdNetwork, CloudXAdViewAdapterFactory>()
        val interstitials = mutableMapOf<AdNetwork, CloudXInterstitialAdapterFactory>()
        val rewardedAds = mutableMapOf<AdNetwork, CloudXRewardedAdapterFactory>()
        val nativeAds = mutableMapOf<AdNetwork, CloudXNativeAdAdapterFactory>()

        for (adNetwork in networks) {
            // CloudX is not loaded by name and gets only an initializer entry, so it counts toward
            // the non-empty initializer check but appears in no factory map.
            if (adNetwork == AdNetwork.CloudX) {
                initializers[adNetwork] = CloudXRendererInitializer
                continue
            }
            // A network with no package prefix is skipped for all six roles.
            val packagePrefix = adNetwork.toAdapterPackagePrefix() ?: continue

            // Each name is the prefix plus a fixed suffix, so a prefix P gives PInitializer,
            // PAdViewFactory and so on. The as? cast drops an object of another type without
            // throwing.
            AdapterObjectLoader.load("${packagePrefix}Initializer", logger, tracker)
                ?.let { (it as? CloudXAdapterInitializer)?.let { initializers[adNetwork] = it } }

            AdapterObjectLoader.load("${packagePrefix}BidRequestExtrasProvider", logger, tracker)
                ?.let { (it as? CloudXAdapterBidRequestExtrasProvider)?.let { bidRequestExtrasProviders[adNetwork] = it } }

            AdapterObjectLoader.load("${packagePrefix}AdViewFactory", logger, tracker)
                ?.let { (it as? CloudXAdViewAdapterFactory)?.let { banners[adNetwork] = it } }

            AdapterObjectLoader.load("${packagePrefix}InterstitialFactory", logger, tracker)
                ?.let { (it as? CloudXInterstitialAdapterFactory)?.let { interstitials[adNetwork] = it } }

            AdapterObjectLoader.load("${packagePrefix}RewardedFactory", logger, tracker)
                ?.let { (it as? CloudXRewardedAdapterFactory)?.let { rewardedAds[adNetwork] = it } }

            AdapterObjectLoader.load("${packagePrefix}NativeFactory", logger, tracker)
                ?.let { (it as? CloudXNativeAdAdapterFactory)?.let { nativeAds[adNetwork] = it } }
        }

        // Only initializers decide success. Factories without any initializer still fail here,
        // while a single initializer with no factories passes.
        if (initializers.isEmpty()) {
            logger.e("No ad network adapters found")
            return CloudXError(CloudXErrorCode.NO_ADAPTERS_FOUND).toFailure()
        }

        // The renderer set is fixed and is added whatever networks were loaded.
        val rendererFactorySet = CloudXRendererFactorySet(
            banner = CloudXRendererAdViewFactory,
            interstitial = CloudXRendererInterstitialFactory,
            rewarded = CloudXRendererRewardedFactory,
        )

        return AdapterFactories(
            initializers = initializers,
            adapterBidRequestExtrasProviders = bidRequestExtrasProviders,
            banners = banners,
            interstitials = interstitials,
            rewardedAds = rewardedAds,
            nativeAds = nativeAds,
            renderer = rendererFactorySet
        ).toSuccess()
    }
}
