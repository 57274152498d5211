/*
 * Holds the SDK's single process-wide instance and runs initialisation. The first initialize call
 * moves the state from Uninitialized to Initializing and launches a job that builds a
 * CXSdkContext. Later calls either answer at once from the stored state or wait for the running
 * job. createContext fetches the configuration, then geo and privacy data, builds the trackers,
 * initialises the bidders' adapters and finally creates the four ad manager factories. Success
 * publishes Initialized with that context through initState. Failure returns the state to
 * Uninitialized so a later call can retry, and deinitialize forces that reset.
 */
package io.cloudx.sdk.internal

import android.content.Context
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXInitializationConfiguration
import io.cloudx.sdk.CloudXInitializationListener
import io.cloudx.sdk.CloudXSdkConfiguration
import io.cloudx.sdk.internal.adapter.sdkVersion
import io.cloudx.sdk.internal.ads.banner.BannerManagerFactory
import io.cloudx.sdk.internal.ads.fullscreen.interstitial.InterstitialManagerFactory
import io.cloudx.sdk.internal.ads.fullscreen.rewarded.RewardedManagerFactory
import io.cloudx.sdk.internal.ads.nativead.NativeManagerFactory
import io.cloudx.sdk.internal.advertisingid.AdvertisingIdProvider
import io.cloudx.sdk.internal.appinfo.AppInfoProvider
import io.cloudx.sdk.internal.appsetid.AppSetIdProvider
import io.cloudx.sdk.internal.bid.BidRequestProvider
import io.cloudx.sdk.internal.buildinfo.VirtualDeviceDetector
import io.cloudx.sdk.internal.config.Config
import io.cloudx.sdk.internal.config.ConfigApi
import io.cloudx.sdk.internal.config.createConfigRequest
import io.cloudx.sdk.internal.deviceinfo.DeviceInfoProvider
import io.cloudx.sdk.internal.geo.GeoApi
import io.cloudx.sdk.internal.geo.GeoService
import io.cloudx.sdk.internal.initialization.AdapterInitializerService
import io.cloudx.sdk.internal.initialization.InitializationState
import io.cloudx.sdk.internal.privacy.AdapterPrivacyForwarder
import io.cloudx.sdk.internal.privacy.PrivacyService
import io.cloudx.sdk.internal.store.CXPendingEventStore
import io.cloudx.sdk.internal.telemetry.EventTelemetryApi
import io.cloudx.sdk.internal.telemetry.EventTelemetryEndpoints
import io.cloudx.sdk.internal.telemetry.EventTelemetryTracker
import io.cloudx.sdk.internal.telemetry.MetricsTelemetryApi
import io.cloudx.sdk.internal.telemetry.MetricsTelemetryTracker
import io.cloudx.sdk.internal.telemetry.PendingTelemetryEvent
import io.cloudx.sdk.internal.telemetry.TelemetrySdkContext
import io.cloudx.sdk.internal.testing.CXDebugConfig
import io.cloudx.sdk.internal.testing.CXInitServer
import io.cloudx.sdk.internal.time.TrustedClock
import io.cloudx.sdk.internal.tracker.EventTracker
import io.cloudx.sdk.internal.tracker.EventTrackerApi
import io.cloudx.sdk.internal.tracker.PayloadBuilder
import io.cloudx.sdk.internal.tracker.SessionMetricsTracker
import io.cloudx.sdk.internal.tracker.TrackingFieldResolver
import io.cloudx.sdk.internal.tracker.bulk.EventAM
import io.cloudx.sdk.internal.tracker.bulk.EventTrackerBulkApi
import io.cloudx.sdk.internal.tracker.metrics.MetricsTracker
import io.cloudx.sdk.internal.tracker.winloss.WinLossTracker
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.ThreadUtils
import io.cloudx.sdk.toCloudXError
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The SDK's process-wide state: [initialize] fetches the configuration for the app key, sets up
 * tracking, initialises the configured networks' adapters and builds the ad factories; ads created
 * before that wait on [initState].
 */
internal class CXSdk private constructor() {

    private val logger = CXLogger.forComponent("CXSdk")
    /**
     * Every initialisation coroutine runs in this scope, including the listener callbacks made
     * from it.
     */
    private val scope = ThreadUtils.createMainScope("CXSdk")
    /**
     * The attempt in progress: concurrent callers join it, and deinitialize cancels it.
     */
    private var initJob: Job? = null

    /**
     * Only this class writes the state; other code sees the read-only initState.
     */
    private val mutableInitState = MutableStateFlow<InitializationState>(InitializationState.Uninitialized)
    val initState: StateFlow<InitializationState> = mutableInitState

    /**
     * Null unless initialisation has succeeded, so callers must handle a missing context.
     */
    val sdkContext: CXSdkContext?
        get() = (initState.value as? InitializationState.Initialized)?.sdkContext

    fun initialize(context: Context, configuration: CloudXInitializationConfiguration, listener: CloudXInitializationListener?) {
        when (val state = initState.value) {
            is InitializationState.Initialized -> {
                // The stored context is reused, but the app key in the reported configuration
                // comes from this call's configuration, not from the one used to initialise.
                listener?.onInitialized(state.sdkContext.toConfiguration(configuration.appKey))
                return
            }

            // A concurrent call starts no second attempt, and its own configuration is ignored.
            InitializationState.Initializing -> {
                // Report the outcome of the running attempt.
                scope.launch {
                    initJob?.join()
                    // After the join the state is Initialized or Uninitialized. Anything other
                    // than Initialized is reported as a generic internal error, because the real
                    // error went only to the first caller's listener.
                    report(initState.value, configuration.appKey, listener, CloudXErrorCode.INTERNAL_ERROR.toCloudXError())
                }
                return
            }

            // Only this state falls through to start a new attempt.
            InitializationState.Uninitialized -> Unit
        }
        // Set before the launch, so any call arriving while the job runs takes the Initializing
        // branch.
        mutableInitState.value = InitializationState.Initializing
        // Long-lived SDK objects get the application context rather than an Activity. The given
        // context is used only when applicationContext is null.
        val appContext = context.applicationContext ?: context
        initJob = scope.launch {
            // Any exception becomes a Failure, so the state below is always moved out of
            // Initializing.
            val result = try {
                createContext(appContext, configuration)
            } catch (e: CancellationException) {
                // Rethrown so a cancelled job really stops. No listener is called, and the state
                // stays whatever deinitialize set.
                throw e
            } catch (e: Exception) {
                logger.e("Initialization failed", e)
                // The CloudX error keeps the exception's message and the exception itself.
                CXResult.Failure(CloudXErrorCode.INTERNAL_ERROR.toCloudXError(e.message, e))
            }
            when (result) {
                is CXResult.Success -> {
                    // The state is published before the listener runs, so code in onInitialized
                    // already sees sdkContext.
                    mutableInitState.value = InitializationState.Initialized(result.value)
                    // The init tracking event is sent only on success.
                    result.value.eventTracker.trackSdkInit()
                    logger.i("Initialized")
                    listener?.onInitialized(result.value.toConfiguration(configuration.appKey))
                }

                is CXResult.Failure -> {
                    // Back to Uninitialized, so the next initialize starts a fresh attempt instead
                    // of reusing this failure.
                    mutableInitState.value = InitializationState.Uninitialized
                    logger.e("Initialization failed: ${result.error.formattedMessage}")
                    listener?.onInitializationFailed(result.error)
                }
            }
        }
    }

    /**
     * The error argument is used only when the state is not Initialized.
     */
    private fun report(state: InitializationState, appKey: String, listener: CloudXInitializationListener?, error: CloudXError) {
        if (state is InitializationState.Initialized) listener?.onInitialized(state.sdkContext.toConfiguration(appKey))
        else listener?.onInitializationFailed(error)
    }

    /**
     * Network names are listed in the iteration order of the bidders map.
     */
    private fun CXSdkContext.toConfiguration(appKey: String) =
        CloudXSdkConfiguration(appKey, config.bidders.keys.map { it.networkName })

    /**
     * Steps run in order. A failed config fetch or a failed adapter initialisation returns that
     * Failure at once, and nothing after it is built. Exceptions thrown here are caught in
     * initialize.
     */
    private suspend fun createContext(context: Context, configuration: CloudXInitializationConfiguration): CXResult<CXSdkContext> {
        val appKey = configuration.appKey
        // When a server URL setting is present, the config server is switched to it before the
        // fetch below.
        serverUrlSetting()?.let { CXDebugConfig.initServer = CXInitServer.Custom(it) }

        // The app, device, advertising and app set values gathered here are used only for the
        // telemetry context further down.
        val appInfo = AppInfoProvider.instance(context).getAppInfo()
        val deviceInfo = DeviceInfoProvider.instance(context).deviceInfo
        val advertisingId = AdvertisingIdProvider.instance(context).getAdvertisingId()
        val appSetId = AppSetIdProvider.instance(context).getAppSetId()
        val configRequest = createConfigRequest(context, configuration.pluginVersion)
        // A fetch failure ends initialisation with the fetch's own error.
        val config = when (val fetched = ConfigApi(context).fetchConfig(appKey, configRequest)) {
            is CXResult.Success -> fetched.value
            is CXResult.Failure -> return fetched
        }

        // The configured geo headers become a source-to-target map. With duplicate sources,
        // associate keeps the last target.
        val geoInfo = GeoService(config.geoHeaders.associate { it.source to it.target }, GeoApi(context, config.geoEndpointUrl))
            .fetchAndProcessGeo()
        val privacyService = PrivacyService(context, geoInfo)
        // One clock is shared by both telemetry trackers.
        val trustedClock = TrustedClock()
        // Test mode is on when the served test flag equals 1 or the debug config forces it. A null
        // or false forceTestMode leaves the server flag in charge.
        val testMode = config.deviceConfig.test == 1 || CXDebugConfig.forceTestMode == true

        // Shared by the payload builder, the event and win/loss trackers and all the manager
        // factories.
        val trackingFieldResolver = TrackingFieldResolver(config.trackers)
        // Shared by payloads, bid requests and the manager factories.
        val sessionMetricsTracker = SessionMetricsTracker()
        val payloadBuilder = PayloadBuilder.create(
            context = context,
            accountId = config.accountId,
            appId = config.appId,
            appKey = appKey,
            sessionId = config.sessionId,
            sessionMetricsTracker = sessionMetricsTracker,
            trackingFieldResolver = trackingFieldResolver,
            geoInfo = geoInfo,
            privacyService = privacyService,
            pluginVersion = configuration.pluginVersion,
        )
        // All pending-event files live in a "cloudx" folder under the app's files directory.
        // mkdirs returns false when the folder already exists, and that result is ignored.
        val storeDir = File(context.filesDir, "cloudx").apply { mkdirs() }
        // One bulk API instance serves both the event tracker and the metrics tracker.
        val bulkApi = EventTrackerBulkApi(context, config.trackingEndpointUrl)
        // Its pending store writes events as lines in events.jsonl via toJson and reads them back
        // with EventAM.fromJson.
        val eventTracker = EventTracker(
            accountId = config.accountId,
            trackingFieldResolver = trackingFieldResolver,
            payloadBuilder = payloadBuilder,
            eventTrackerApi = EventTrackerApi(context, config.trackingEndpointUrl),
            eventTrackerBulkApi = bulkApi,
            pendingEventStore = CXPendingEventStore(
                File(storeDir, "events.jsonl"), { it.toJson().toString() }, { EventAM.fromJson(it) }
            ),
        )
        val metricsTracker = MetricsTracker(config.accountId, config.metrics, payloadBuilder, bulkApi)
        // Win/loss entries are stored as plain strings, so both converters pass the value through
        // unchanged.
        val winLossTracker = WinLossTracker.create(
            context, appKey, config.winLossEndpointUrl, config.winLossNotificationPayloadConfig, trackingFieldResolver,
            CXPendingEventStore(File(storeDir, "winloss.jsonl"), { it }, { it }),
        )
        val telemetryContext = TelemetrySdkContext.create(
            appInfo = appInfo,
            deviceInfo = deviceInfo,
            geoInfo = geoInfo,
            advertisingId = advertisingId.advertisingId,
            sdkVersion = sdkVersion,
            pluginVersion = configuration.pluginVersion,
            appSetId = appSetId,
            isVirtualDevice = VirtualDeviceDetector.isVirtualDevice(),
            appDistribution = null,
        )
        // Pending telemetry events are kept as lines in telemetry.jsonl. Events listed in the
        // config as once-per-auction are handed over here.
        val eventTelemetryTracker = EventTelemetryTracker(
            context = telemetryContext,
            configTelemetryPayload = config.configTelemetryPayload,
            endpoints = EventTelemetryEndpoints.create(config),
            api = EventTelemetryApi(context, appKey),
            pendingEventStore = CXPendingEventStore(
                File(storeDir, "telemetry.jsonl"), { it.toJsonLine() }, { PendingTelemetryEvent.fromJsonLine(it) }
            ),
            trustedClock = trustedClock,
            oncePerAuctionEvents = config.telemetryEventsConfig.oncePerAuctionEvents,
        )
        // Unlike the event telemetry tracker, it gets no pending-event store.
        val metricsTelemetryTracker = MetricsTelemetryTracker(
            context = telemetryContext,
            configTelemetryPayload = config.configTelemetryPayload,
            endpointUrl = config.sdkMetricsEndpointUrl,
            api = MetricsTelemetryApi(context, appKey),
            config = config.telemetryMetricsConfig,
            trustedClock = trustedClock,
        )

        // Needs the trackers above, so it runs after they exist. A failure here returns early, and
        // no factories are built.
        val adapterFactories = when (
            val resolved = AdapterInitializerService().resolveAndInitialize(
                context, config.bidders, eventTracker, eventTelemetryTracker, metricsTracker, metricsTelemetryTracker, testMode
            )
        ) {
            is CXResult.Success -> resolved.value
            is CXResult.Failure -> return resolved
        }
        val adapterPrivacyForwarder = AdapterPrivacyForwarder(context = context, tracker = metricsTelemetryTracker)

        // Adds each resolved adapter's extras to bid requests, and passes test mode on as 1 or 0.
        val bidRequestProvider = BidRequestProvider(
            context = context,
            sessionMetricsTracker = sessionMetricsTracker,
            adapterBidRequestExtrasProviders = adapterFactories.adapterBidRequestExtrasProviders,
            geoInfo = geoInfo,
            privacyService = privacyService,
            sessionId = config.sessionId,
            metricsTracker = metricsTracker,
            metricsTelemetryTracker = metricsTelemetryTracker,
            pluginVersion = configuration.pluginVersion,
            testMode = if (testMode) 1 else 0,
        )
        // Stored events are resent only once every tracker and the adapters are ready, just before
        // the context is returned.
        eventTracker.retryPendingEvents()
        winLossTracker.sendPendingEvents()

        // All four factories share the same config, adapter factories, trackers and bid request
        // provider instance.
        return CXResult.Success(
            CXSdkContext(
                config = config,
                metricsTracker = metricsTracker,
                bannerManagerFactory = BannerManagerFactory(
                    appKey, config, adapterFactories, sessionMetricsTracker, metricsTracker, eventTracker,
                    winLossTracker, eventTelemetryTracker, metricsTelemetryTracker, trackingFieldResolver, bidRequestProvider,
                ),
                interstitialManagerFactory = InterstitialManagerFactory(
                    context, appKey, config, adapterFactories, sessionMetricsTracker, metricsTracker, eventTracker,
                    winLossTracker, eventTelemetryTracker, metricsTelemetryTracker, trackingFieldResolver, bidRequestProvider,
                ),
                rewardedManagerFactory = RewardedManagerFactory(
                    context, appKey, config, adapterFactories, sessionMetricsTracker, metricsTracker, eventTracker,
                    winLossTracker, eventTelemetryTracker, metricsTelemetryTracker, trackingFieldResolver, bidRequestProvider,
                ),
                nativeManagerFactory = NativeManagerFactory(
                    context, appKey, config, adapterFactories, sessionMetricsTracker, metricsTracker, eventTracker,
                    winLossTracker, eventTelemetryTracker, metricsTelemetryTracker, trackingFieldResolver, bidRequestProvider,
                ),
                eventTracker = eventTracker,
                eventTelemetryTracker = eventTelemetryTracker,
                metricsTelemetryTracker = metricsTelemetryTracker,
                adapterPrivacyForwarder = adapterPrivacyForwarder,
                ilrdTracker = null,
            )
        )
    }

    /** Drops the initialised state, so the next [initialize] starts over. */
    fun deinitialize() {
        // Cancelling stops a running attempt without calling its listener. Callers waiting on the
        // join then see Uninitialized and get an internal error.
        initJob?.cancel()
        initJob = null
        mutableInitState.value = InitializationState.Uninitialized
    }

    companion object {
        @Volatile
        private var sdk: CXSdk? = null

        val instance: CXSdk
            @JvmName("instanceValue") get() = sdk ?: synchronized(this) { sdk ?: CXSdk().also { sdk = it } }

        @JvmStatic
        fun getInstance(): CXSdk = instance

        /**
         * Unlike getInstance, this never creates the instance, so it returns null before the first
         * access.
         */
        @JvmStatic
        fun getInstanceOrNull(): CXSdk? = sdk

        /**
         * Where the init (configuration) server is, for runs against a local stand-in, in the same
         * form as the app's own server settings: the Java system property `panda.cloudx.url` (or
         * else the environment variable `PANDA_CLOUDX_URL`), e.g. `http://127.0.0.1:8090`; the SDK
         * then fetches its configuration from `<that>/sdk`. Unset, the production server is used.
         * The auction and tracking URLs come from the configuration served.
         */
        internal fun serverUrlSetting(): String? =
            (System.getProperty("panda.cloudx.url") ?: System.getenv("PANDA_CLOUDX_URL"))
                ?.trim()?.trimEnd('/')?.takeIf { it.isNotEmpty() }?.let { "$it/sdk" }
    }
}
