/*
 * Builds the chain that requests bids for an interstitial ad unit and turns each bid into an
 * adapter-backed ad. createInterstitialManager gives the unit its own BidApi and bid request
 * parameters and hands them to an AuctionCoordinator. The coordinator's adapter callback wraps
 * each bid in an InterstitialAdapterDelegateImpl with its own AdLifecycleTracker. An AdLoader
 * drives the coordinator, and the returned InterstitialManager holds only that loader and the unit
 * id. The trackers, config and bid request provider given to the constructor are shared by every
 * manager this factory creates.
 */
package io.cloudx.sdk.internal.ads.fullscreen.interstitial

import android.content.Context
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener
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

internal class InterstitialManagerFactory(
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
     * Only the application context is kept and passed on, so adapters and BidApi never hold the
     * caller's context, which may be an Activity.
     */
    private val appContext = context.applicationContext

    /**
     * This method is reached only through the lambda given to each delegate, so an adapter is
     * built once that delegate supplies its listener.
     */
    private fun createAdapter(
        adapterParams: AdapterParams,
        listener: CloudXInterstitialAdapterListener
    ): CloudXInterstitialAdapter {
        // The SDK's own network is rendered from the bid markup directly, while every other
        // network is looked up in the registered adapter factories by its AdNetwork key.
        return if (adapterParams.bid.adNetwork == AdNetwork.CloudX) {
            // CloudX path: use the SDK's renderer.
            // creativeType is expected to be filtered in jsonToBidResponse.
            adapterFactories.renderer.interstitial.create(
                appContext,
                adapterParams.bid.adm,
                listener,
                adapterParams.bid.creativeType
                    ?: throw IllegalArgumentException("CloudX bid missing creativeType -- should be filtered in jsonToBidResponse")
            )
        } else {
            // Third-party adapter path.
            val params = AdapterParamsFactory.createInterstitialParams(
                context = appContext,
                adUnitId = adapterParams.adUnitId,
                adm = adapterParams.bid.adm,
                serverExtras = adapterParams.bid.adapterExtras,
                localExtras = mapOf(),
                listener = listener,
                component = adapterParams.bid.adNetwork.toString() + "InterstitialAdapter"
            )
            // Requires a factory registered for the bid's network, because the non-null assertion
            // throws NullPointerException when the map has no entry for it.
            adapterFactories.interstitials[adapterParams.bid.adNetwork]!!.create(params)
        }
    }

    /**
     * Each call builds a separate BidApi, coordinator and loader, so managers for different ad
     * units share no auction state, only the injected trackers.
     */
    fun createInterstitialManager(
        adUnit: Config.AdUnit.Interstitial,
        pubBidRequestExtrasProvider: () -> Map<String, Any>
    ): InterstitialManager {

        val adType = AdType.Interstitial

        // The unit's bid response timeout, an Int in milliseconds, becomes the HTTP timeout here;
        // for example, 1000 becomes 1000L.
        val bidApi = BidApi(
            context = appContext,
            endpointUrl = config.auctionEndpointUrl,
            timeoutMillis = adUnit.bidResponseTimeoutMillis.toLong(),
            maxRetries = adUnit.bidRequestMaxRetries,
            trackingFieldResolver = trackingFieldResolver,
            eventTracker = eventTracker,
            eventTelemetryTracker = eventTelemetryTracker,
            bidResponseOverrideLoader = BidResponseOverrideLoaderFactory.create(appContext)
        )

        // tmaxMs reuses the same timeout given to BidApi, so the auction limit in the request
        // matches the network timeout. The extras provider is passed as a lambda and is not
        // invoked here.
        val adAuctionParamsProvider = BidRequestProvider.Params(
            adUnitId = adUnit.id,
            adType = adType,
            accountId = config.accountId,
            appKey = appKey,
            appId = config.appId,
            tmaxMs = adUnit.bidResponseTimeoutMillis,
            pubBidRequestExtrasProvider = pubBidRequestExtrasProvider
        )

        // The createAdapter callback builds a delegate per bid. Its placement and customData
        // callback stores each non-null value under that bid's auctionId, and a null argument
        // leaves the earlier value untouched. The trailing lambda defers adapter creation until
        // the delegate passes in its listener.
        val adAuctionFactory = AuctionCoordinator<InterstitialAdapterDelegate>(
            bidRequestProvider = bidRequestProvider,
            bidRequestParams = adAuctionParamsProvider,
            bidApi = bidApi,
            eventTracker = eventTracker,
            eventTelemetryTracker = eventTelemetryTracker,
            metricsTelemetryTracker = metricsTelemetryTracker,
            trackingFieldResolver = trackingFieldResolver,
            adUnitName = adUnit.name,
            createAdapter = { adapterParams ->

                val onSdkParamsChanged: (placement: String?, customData: String?) -> Unit =
                    { placement, customData ->
                        if (placement != null) trackingFieldResolver.setSdkParam(
                            adapterParams.auctionId,
                            "sdk.placement",
                            placement
                        )
                        if (customData != null) trackingFieldResolver.setSdkParam(
                            adapterParams.auctionId,
                            "sdk.customData",
                            customData
                        )
                    }

                InterstitialAdapterDelegateImpl(
                    adUnitId = adapterParams.adUnitId,
                    networkName = adapterParams.bid.adNetwork.networkName,
                    networkPlacement = adapterParams.bid.networkPlacement,
                    revenue = adapterParams.revenue,
                    trackPlacementAndCustomData = onSdkParamsChanged,
                    adLifecycleTracker = AdLifecycleTracker(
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
                ) { listener -> createAdapter(adapterParams, listener) }
            }
        )

        // The adapter load timeout is separate from the bid response timeout. It limits how long a
        // created adapter may take to load after the auction.
        val adLoader = AdLoader(
            adUnitId = adUnit.id,
            adUnitName = adUnit.name,
            auctionCoordinator = adAuctionFactory,
            adapterLoadTimeoutMillis = adUnit.adapterLoadTimeoutMillis.toLong(),
            winLossTracker = winLossTracker,
            eventTracker = eventTracker,
            eventTelemetryTracker = eventTelemetryTracker,
            metricsTracker = metricsTracker,
            metricsTelemetryTracker = metricsTelemetryTracker,
            adType = adType
        )

        // The manager receives only the loader and unit id, so all auction and tracking wiring
        // stays inside the loader built above.
        return InterstitialManager(
            adUnitId = adUnit.id,
            adLoader = adLoader
        )
    }
}
