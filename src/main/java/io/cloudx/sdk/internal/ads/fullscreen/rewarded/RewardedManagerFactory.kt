/*
 * Assembles a RewardedManager for one rewarded ad unit from the shared config, trackers and
 * adapter factories. The wiring is a chain: a BidApi and the bid request params feed an
 * AuctionCoordinator, and the coordinator gets a suspend factory that turns each AdapterParams
 * into a RewardedAdapterDelegateImpl with its own AdLifecycleTracker. An AdLoader wraps the
 * coordinator and is all the manager receives. Network adapters are built through createAdapter
 * when a delegate calls the lambda it was given; the branch there is the CloudX renderer or the
 * factory registered for the bid's network.
 */
package io.cloudx.sdk.internal.ads.fullscreen.rewarded

import android.content.Context
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener
import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.AdType
import io.cloudx.sdk.internal.adapter.AdapterParamsFactory
import io.cloudx.sdk.internal.ads.AdLifecycleTracker
import io.cloudx.sdk.internal.ads.AdLoader
import io.cloudx.sdk.internal.ads.AdapterParams
import io.cloudx.sdk.internal.ads.AuctionCoordinator
import io.cloudx.sdk.internal.bid.BidApi
import io.cloudx.sdk.internal.bid.BidRequestProvider
import io.cloudx.sdk.internal.bid.BidResponseOverrideLoaderFactory
import io.cloudx.sdk.internal.config.Config
import io.cloudx.sdk.internal.initialization.AdapterFactories
import io.cloudx.sdk.internal.telemetry.EventTelemetryTracker
import io.cloudx.sdk.internal.telemetry.MetricsTelemetryTracker
import io.cloudx.sdk.internal.tracker.EventTracker
import io.cloudx.sdk.internal.tracker.SessionMetricsTracker
import io.cloudx.sdk.internal.tracker.TrackingFieldResolver
import io.cloudx.sdk.internal.tracker.metrics.MetricsTracker
import io.cloudx.sdk.internal.tracker.winloss.WinLossTracker

internal class RewardedManagerFactory(
    context: Context,
    private val appKey: String,
    private val config: Config,
    private val adapterFactories: AdapterFactories,
    private val sessionMetricsTracker: SessionMetricsTracker,
    private val metricsTracker: MetricsTracker,
    private val eventTracker: EventTracker,
    private val winLossTracker: WinLossTracker,
    private val eventTelemetryTracker: EventTelemetryTracker,
    private val metricsTelemetryTracker: MetricsTelemetryTracker,
    private val trackingFieldResolver: TrackingFieldResolver,
    private val bidRequestProvider: BidRequestProvider
) {

    /**
     * Only the application context is kept, so neither the factory nor the adapters it creates
     * hold on to the passed Context, such as an Activity.
     */
    private val appContext = context.applicationContext

    /**
     * Each call builds a separate BidApi, coordinator and loader. Two managers for the same ad
     * unit share only the injected trackers, resolver and request provider.
     */
    fun createRewardedManager(
        adUnit: Config.AdUnit.Rewarded,
        pubBidRequestExtrasProvider: () -> Map<String, Any>
    ): RewardedManager {
        val adType = AdType.Rewarded
        // The same bidResponseTimeoutMillis also becomes tmaxMs in the params below, so the client
        // timeout and the deadline sent with the request stay equal.
        val auctionApi = BidApi(
            context = appContext,
            endpointUrl = config.auctionEndpointUrl,
            timeoutMillis = adUnit.bidResponseTimeoutMillis.toLong(),
            maxRetries = adUnit.bidRequestMaxRetries,
            trackingFieldResolver = trackingFieldResolver,
            eventTracker = eventTracker,
            eventTelemetryTracker = eventTelemetryTracker,
            bidResponseOverrideLoader = BidResponseOverrideLoaderFactory.create(appContext)
        )
        // The publisher extras are passed as a function rather than a map, so whatever it returns
        // when the request provider calls it is used, not a snapshot taken here.
        val auctionParams = BidRequestProvider.Params(
            adUnitId = adUnit.id,
            adType = adType,
            accountId = config.accountId,
            appKey = appKey,
            appId = config.appId,
            tmaxMs = adUnit.bidResponseTimeoutMillis,
            pubBidRequestExtrasProvider = pubBidRequestExtrasProvider
        )
        // This is handed to AuctionCoordinator as createAdapter. Each call builds a new lifecycle
        // tracker and delegate for its AdapterParams, and the SDK placement and custom data are
        // recorded under that params' auctionId.
        val eventTransform: suspend (AdapterParams) -> RewardedAdapterDelegate = { adapterParams: AdapterParams ->
            // SDK params tracking listener
            val applySdkSignals: (String?, String?) -> Unit = { sdkPlacement: String?, sdkCustomData: String? ->
                sdkPlacement?.let { trackingFieldResolver.setSdkParam(adapterParams.auctionId, "sdk.placement", it) }
                sdkCustomData?.let { trackingFieldResolver.setSdkParam(adapterParams.auctionId, "sdk.customData", it) }
            }

            // Ad lifecycle tracker
            val lifecycleTracker = AdLifecycleTracker(
                sessionMetricsTracker = sessionMetricsTracker,
                metricsTracker = metricsTracker,
                eventTracker = eventTracker,
                winLossTracker = winLossTracker,
                eventTelemetryTracker = eventTelemetryTracker,
                metricsTelemetryTracker = metricsTelemetryTracker,
                auctionId = adapterParams.auctionId,
                adUnitId = adapterParams.adUnitId,
                bid = adapterParams.bid,
                adType = adType,
                auctionTelemetryPayload = adapterParams.auctionTelemetryPayload
            )

            RewardedAdapterDelegateImpl(
                adUnitId = adapterParams.adUnitId,
                networkName = adapterParams.bid.adNetwork.networkName,
                networkPlacement = adapterParams.bid.networkPlacement,
                revenue = adapterParams.revenue,
                adLifecycleTracker = lifecycleTracker,
                trackPlacementAndCustomData = applySdkSignals,
                createRewardedAdapter = { adapterListener -> createAdapter(adapterParams, adUnit.reward, adapterListener) }
            )
        }
        val auctionCoordinator = AuctionCoordinator(
            bidRequestProvider = bidRequestProvider,
            bidRequestParams = auctionParams,
            bidApi = auctionApi,
            eventTracker = eventTracker,
            eventTelemetryTracker = eventTelemetryTracker,
            metricsTelemetryTracker = metricsTelemetryTracker,
            trackingFieldResolver = trackingFieldResolver,
            adUnitName = adUnit.name,
            createAdapter = eventTransform
        )
        val adLoader = AdLoader(
            adUnitId = adUnit.id,
            adUnitName = adUnit.name,
            auctionCoordinator = auctionCoordinator,
            adapterLoadTimeoutMillis = adUnit.adapterLoadTimeoutMillis.toLong(),
            winLossTracker = winLossTracker,
            eventTracker = eventTracker,
            eventTelemetryTracker = eventTelemetryTracker,
            metricsTracker = metricsTracker,
            metricsTelemetryTracker = metricsTelemetryTracker,
            adType = adType
        )

        // The manager sees only the loader. adUnit.reward reaches adapters through the closure
        // captured above, not through the manager.
        return RewardedManager(adUnit.id, adLoader)
    }

    private fun createAdapter(
        adapterParams: AdapterParams,
        reward: CloudXReward,
        listener: CloudXRewardedAdapterListener
    ): CloudXRewardedAdapter {
        // A CloudX bid's adm is rendered by the built-in renderer. Any other network goes through
        // the factory registered for it in rewardedAds.
        return if (adapterParams.bid.adNetwork == AdNetwork.CloudX) {
            // A CloudX bid without a creativeType throws IllegalArgumentException here instead of
            // reaching the renderer.
            val creativeType = requireNotNull(adapterParams.bid.creativeType) {
                "CloudX bid missing creativeType -- should be filtered in jsonToBidResponse"
            }
            adapterFactories.renderer.rewarded.create(
                context = appContext,
                adm = adapterParams.bid.adm,
                reward = reward,
                listener = listener,
                creativeType = creativeType
            )
        } else {
            // Local extras are always empty here, so only the bid's server extras reach the
            // adapter. The component label is the network's toString() followed by the suffix.
            val params = AdapterParamsFactory.createRewardedParams(
                context = appContext,
                adUnitId = adapterParams.adUnitId,
                adm = adapterParams.bid.adm,
                serverExtras = adapterParams.bid.adapterExtras,
                localExtras = emptyMap(),
                reward = reward,
                listener = listener,
                component = "${adapterParams.bid.adNetwork}RewardedAdapter"
            )
            // If a network has no registered factory, the !! throws a NullPointerException. Every
            // non-CloudX network that can appear in a bid must therefore be present in
            // rewardedAds.
            adapterFactories.rewardedAds[adapterParams.bid.adNetwork]!!.create(params)
        }
    }
}
