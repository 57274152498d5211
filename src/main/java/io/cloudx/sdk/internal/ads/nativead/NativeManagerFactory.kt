/*
 * Builds the native ad pipeline for one ad unit and creates network adapters for individual bids.
 * createNativeManager wires a BidApi, an AuctionCoordinator, an AdLoader and a NativeManager, all
 * sharing the trackers and resolver held by this factory. The coordinator gets a createAdapter
 * lambda that turns each AdapterParams into a NativeAdapterDelegateImpl. That delegate receives a
 * further lambda which later calls createNativeAdapter, where the bid's network is checked against
 * the supported set and its factory is looked up. The publisher providers are lambdas, so the
 * values they return are read when those lambdas run, not when the manager is built.
 */
package io.cloudx.sdk.internal.ads.nativead

import android.content.Context
import io.cloudx.sdk.adapter.CloudXNativeAdAdapter
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterFactory
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterListener
import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.AdType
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

/**
 * Creates native ad components ([NativeManager], [CloudXNativeAdAdapter], etc.)
 * [AdapterFactories] maps [AdNetwork] to [CloudXNativeAdAdapterFactory] instances.
 */
internal class NativeManagerFactory(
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
    private val bidRequestProvider: BidRequestProvider,
) {
    /**
     * Only the application context is kept, so this factory and every BidApi and adapter built
     * from it avoid holding a shorter-lived context such as an Activity.
     */
    private val context = context.applicationContext

    /**
     * NATIVE_ENABLED_NETWORKS holds only AdNetwork.Meta, so requireNativeSupport passes for Meta
     * and throws for every other network.
     */
    companion object {
        // Networks for which native ads are supported.
        internal val NATIVE_ENABLED_NETWORKS: Set<AdNetwork> = setOf(AdNetwork.Meta)

        /** Throws [IllegalStateException] with a descriptive message when native is not supported for the given [network]. */
        internal fun requireNativeSupport(network: AdNetwork) {
            // check throws IllegalStateException when the condition is false; the message lists
            // supported networks by networkName, for example "Native ads are currently only
            // supported for <Meta's networkName>".
            check(network in NATIVE_ENABLED_NETWORKS) {
                "Native ads are currently only supported for ${NATIVE_ENABLED_NETWORKS.joinToString { it.networkName }}. " +
                "Received bid from '${network.networkName}' which does not yet have native ad support."
            }
        }
    }

    /**
     * Create a native ad adapter using the bid's ad network to pick the adapter factory.
     *
     * @param adapterParams The per-bid params carrying adm, adapter extras, etc.
     * @param listener The delegate that will receive adapter callbacks.
     */
    fun createNativeAdapter(
        adapterParams: AdapterParams,
        localExtras: Map<String, Any>,
        listener: CloudXNativeAdAdapterListener,
    ): CloudXNativeAdAdapter {
        // The bid's network drives both the support check and the factory lookup; the component
        // label below uses the network's own string form rather than networkName.
        val adNetwork = adapterParams.bid.adNetwork

        // Runs before the factory lookup, so an unsupported network fails with the support message
        // even if a native factory happens to be registered for it.
        requireNativeSupport(adNetwork)

        // A supported network with no registered factory also ends in IllegalStateException,
        // through error().
        val nativeFactory = adapterFactories.nativeAds[adNetwork]
            ?: error(
                "No native ad adapter factory registered for '${adNetwork.networkName}'. " +
                "Ensure the ${adNetwork.networkName} adapter module is included as a dependency."
            )

        // Server extras come from the bid, while local extras are passed in by the caller; the
        // delegate's lambda reads them from adapterLocalExtrasProvider at the moment the adapter
        // is created.
        val nativeAdapterParams = AdapterParamsFactory.createNativeParams(
            context = context,
            adUnitId = adapterParams.adUnitId,
            adm = adapterParams.bid.adm,
            serverExtras = adapterParams.bid.adapterExtras,
            localExtras = localExtras,
            listener = listener,
            component = "${adapterParams.bid.adNetwork}NativeAdapter",
        )

        return nativeFactory.create(nativeAdapterParams)
    }

    /**
     * Each call builds a new BidApi, coordinator and loader, so managers for different ad units
     * share only the trackers, resolver and bid request provider held by this factory.
     */
    fun createNativeManager(
        adUnit: Config.AdUnit.Native,
        // Providers are invoked each time their values are needed.
        placementProvider: () -> String?,
        customDataProvider: () -> String?,
        pubBidRequestExtrasProvider: () -> Map<String, Any>,
        adapterLocalExtrasProvider: () -> Map<String, Any>,
    ): NativeManager {
        val adType = AdType.Native

        // The unit's timeout is converted to Long here, while BidRequestProvider.Params below
        // receives the same value unconverted.
        val bidApi = BidApi(
            context = context,
            endpointUrl = config.auctionEndpointUrl,
            timeoutMillis = adUnit.bidResponseTimeoutMillis.toLong(),
            maxRetries = adUnit.bidRequestMaxRetries,
            trackingFieldResolver = trackingFieldResolver,
            eventTracker = eventTracker,
            eventTelemetryTracker = eventTelemetryTracker,
            bidResponseOverrideLoader = BidResponseOverrideLoaderFactory.create(context),
        )

        // createAdapter runs once for each AdapterParams the coordinator passes in, and each run
        // yields a fresh delegate with its own AdLifecycleTracker bound to that auction and bid.
        val auctionCoordinator = AuctionCoordinator<NativeAdapterDelegate>(
            bidRequestProvider = bidRequestProvider,
            bidRequestParams = BidRequestProvider.Params(
                adUnit.id,
                adType,
                config.accountId,
                appKey,
                config.appId,
                adUnit.bidResponseTimeoutMillis,
                pubBidRequestExtrasProvider,
            ),
            bidApi = bidApi,
            eventTracker = eventTracker,
            eventTelemetryTracker = eventTelemetryTracker,
            metricsTelemetryTracker = metricsTelemetryTracker,
            trackingFieldResolver = trackingFieldResolver,
            adUnitName = adUnit.name,
            // Creates the adapter delegate for the given adapter params.
            createAdapter = { adapterParams ->
                placementProvider()?.let {
                    // Tracking params are keyed by auctionId and set only when the provider
                    // returns non-null. placementProvider is called again for the delegate's
                    // placement field, so the two reads can differ if the provider's value changes
                    // in between.
                    trackingFieldResolver.setSdkParam(adapterParams.auctionId, "sdk.placement", it)
                }
                customDataProvider()?.let {
                    // A null custom data value skips the call, so no "sdk.customData" param is set
                    // for this auction by this step.
                    trackingFieldResolver.setSdkParam(adapterParams.auctionId, "sdk.customData", it)
                }
                NativeAdapterDelegateImpl(
                    adFormat = adType.toCloudXAdFormat(),
                    adUnitId = adapterParams.adUnitId,
                    networkName = adapterParams.bid.adNetwork.networkName,
                    networkPlacement = adapterParams.bid.networkPlacement,
                    revenue = adapterParams.revenue,
                    placement = placementProvider(),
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
                    createNativeAdapter = { adapterListener ->
                        createNativeAdapter(
                            adapterParams = adapterParams,
                            localExtras = adapterLocalExtrasProvider(),
                            listener = adapterListener,
                        )
                    },
                )
            },
        )

        // The adapter load timeout is converted from the ad unit's value to Long for the loader.
        val adLoader = AdLoader(
            adUnit.id,
            adUnit.name,
            auctionCoordinator,
            adUnit.adapterLoadTimeoutMillis.toLong(),
            winLossTracker,
            eventTracker,
            eventTelemetryTracker,
            metricsTracker,
            metricsTelemetryTracker,
            adType,
        )

        // The manager receives only the ad unit id and the loader; auctions and adapter creation
        // are reached through adLoader.
        return NativeManager(
            adUnitId = adUnit.id,
            adLoader = adLoader,
        )
    }
}
