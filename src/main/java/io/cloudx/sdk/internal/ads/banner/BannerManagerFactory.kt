/*
 * Builds the banner/MREC loading pipeline for one ad unit by chaining a BidApi, an
 * AuctionCoordinator, an AdLoader and a BannerManager. Config and ad unit settings flow into the
 * BidApi and the bid request params. The coordinator's trailing lambda turns the adapterParams it
 * receives into a BannerAdapterDelegate, and that delegate creates the actual ad view adapter only
 * once it supplies a listener. All pipelines built by one factory share its trackers and bid
 * request provider, while each createBannerManager call gets its own BidApi, coordinator and
 * loader.
 */
package io.cloudx.sdk.internal.ads.banner

import android.content.Context
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterListener
import io.cloudx.sdk.adapter.CloudXAdViewSize
import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.AdType
import io.cloudx.sdk.internal.size
import io.cloudx.sdk.internal.toCloudXAdFormat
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
import kotlinx.coroutines.flow.StateFlow

/**
 * Holds only SDK-wide collaborators, so nothing here is specific to an ad unit, and it can serve
 * any number of banner placements.
 */
internal class BannerManagerFactory(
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
    private val bidRequestProvider: BidRequestProvider,
) {
    /**
     * The three provider lambdas are not called here. They are stored in the pipeline and read
     * later, so a publisher's changes after creation still reach later requests and delegates.
     */
    fun createBannerManager(
        context: Context,
        adUnit: Config.AdUnit.Banner,
        adType: AdType, // Banner or MREC
        adViewContainer: CXAdViewContainer,
        bannerVisibility: StateFlow<Boolean>,
        placementProvider: () -> String?,
        customDataProvider: () -> String?,
        pubBidRequestExtrasProvider: () -> Map<String, Any>,
    ): BannerManager {
        val refreshRateMillis = adUnit.refreshRateMillis

        // Computed once from adType, so every adapter this manager creates uses the same size.
        val adViewSize = adType.size()
        // The ad unit's bid response timeout is used in two places: here as the BidApi timeout,
        // converted to Long, and below unconverted as tmaxMs in the bid request params.
        val bidResponseDecoder = BidApi(
            context,
            config.auctionEndpointUrl,
            adUnit.bidResponseTimeoutMillis.toLong(),
            adUnit.bidRequestMaxRetries,
            trackingFieldResolver,
            eventTracker,
            eventTelemetryTracker,
            BidResponseOverrideLoaderFactory.create(context)
        )

        // The trailing lambda is the coordinator's delegate factory, and it builds one
        // BannerAdapterDelegate from the adapterParams it is given.
        val auctionCoordinator = AuctionCoordinator<BannerAdapterDelegate>(
            bidRequestProvider = bidRequestProvider,
            bidRequestParams = BidRequestProvider.Params(
                adUnitId = adUnit.id,
                adType = adType,
                accountId = config.accountId,
                appKey = appKey,
                appId = config.appId,
                tmaxMs = adUnit.bidResponseTimeoutMillis,
                pubBidRequestExtrasProvider = pubBidRequestExtrasProvider,
            ),
            bidApi = bidResponseDecoder,
            eventTracker = eventTracker,
            eventTelemetryTracker = eventTelemetryTracker,
            metricsTelemetryTracker = metricsTelemetryTracker,
            trackingFieldResolver = trackingFieldResolver,
            adUnitName = adUnit.name,
        ) { adapterParams ->
            // Wire placement and custom data through tracking
            val placement = placementProvider()
            // Both providers are read when the lambda runs, not when the factory runs, so the
            // values match the publisher's current settings for this specific auction.
            val customData = customDataProvider()
            
            // Null values are skipped rather than recorded. Values that are set are keyed by
            // auctionId, so concurrent auctions for different units don't overwrite each other's
            // tracking fields.
            if (placement != null) {
                trackingFieldResolver.setSdkParam(adapterParams.auctionId, "sdk.placement", placement)
            }
            if (customData != null) {
                trackingFieldResolver.setSdkParam(adapterParams.auctionId, "sdk.customData", customData)
            }

            // Each delegate gets its own AdLifecycleTracker bound to this auction's ID, bid and
            // telemetry payload. The trailing lambda defers adapter creation until the delegate
            // passes in the listener that receives the adapter's callbacks.
            BannerAdapterDelegateImpl(
                adFormat = adType.toCloudXAdFormat(),
                adUnitId = adapterParams.adUnitId,
                networkName = adapterParams.bid.adNetwork.networkName,
                networkPlacement = adapterParams.bid.networkPlacement,
                revenue = adapterParams.revenue,
                placement = placement,
                customData = customData,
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
                    auctionTelemetryPayload = adapterParams.auctionTelemetryPayload,
                ),
                adViewContainer = adViewContainer,
            ) { listener ->
                createAdapter(context, adapterParams, adViewSize, listener)
            }
        }

        // TODO separate generic adapterParams and AdLoader (also try using simple coroutine)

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

        // Refresh is passed in whole seconds. For example, a refreshRateMillis of 30_000 gives
        // refreshSeconds = 30.
        return BannerManager(
            adUnitId = adUnit.id,
            adLoader = adLoader,
            bannerVisibility = bannerVisibility,
            refreshSeconds = refreshRateMillis / 1_000,
            metricsTracker = metricsTracker,
            metricsTelemetryTracker = metricsTelemetryTracker,
        )
    }

    /**
     * Chooses the adapter by the bid's network. CloudX bids are rendered from the bid's adm by the
     * built-in renderer, and requireNotNull throws IllegalArgumentException if the bid has no
     * creativeType. Any other network is looked up in adapterFactories.banners, and !! throws
     * NullPointerException if no factory is registered for it. Third-party adapters receive the
     * application context, empty local extras and the bid's adapterExtras as server extras, plus a
     * component label made of the network's string form followed by "BannerAdapter".
     */
    private fun createAdapter(
        context: Context,
        adapterParams: AdapterParams,
        adViewSize: CloudXAdViewSize,
        listener: CloudXAdViewAdapterListener,
    ): CloudXAdViewAdapter = when (adapterParams.bid.adNetwork) {
        // CloudX: create the banner with the CloudX renderer
        AdNetwork.CloudX -> adapterFactories.renderer.banner.create(
            context = context,
            adm = adapterParams.bid.adm,
            listener = listener,
            creativeType = requireNotNull(adapterParams.bid.creativeType) { "CloudX bid missing creativeType -- should be filtered in jsonToBidResponse" },
        )

        // Other networks: create third-party adapter via factory
        else -> adapterFactories.banners[adapterParams.bid.adNetwork]!!.create( // TODO remove !! :/
            params = AdapterParamsFactory.createAdViewParams(
                context = context.applicationContext,
                adUnitId = adapterParams.adUnitId,
                adm = adapterParams.bid.adm,
                serverExtras = adapterParams.bid.adapterExtras,
                localExtras = mapOf(),
                adViewSize = adViewSize,
                listener = listener,
                component = "${adapterParams.bid.adNetwork}BannerAdapter",
            ),
        )
    }
}
