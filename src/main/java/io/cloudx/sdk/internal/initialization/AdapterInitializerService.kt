/*
 * Resolves initializers for the bidder networks, then starts them all at once and records timing
 * and errors for each one and for the whole batch. resolveAndInitialize resolves the factories on
 * the IO context and returns early if that fails. It then runs initializeAdapters and reports the
 * total time along with the count of active adapters. initializeAdapters starts one job per
 * bidder, each limited by that bidder's own timeout. awaitAdapterInit picks the thread the adapter
 * asks for, and suspendAdapterInit turns the adapter's listener callbacks into a CXResult. A
 * failing adapter is logged and tracked but never fails the overall result.
 */
package io.cloudx.sdk.internal.initialization

import android.content.Context
import android.os.Bundle
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.adapter.CloudXAdapterInitListener
import io.cloudx.sdk.adapter.CloudXAdapterInitializer
import io.cloudx.sdk.adapter.CloudXAdapterThreadRequirement
import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.adapter.AdapterParamsFactory
import io.cloudx.sdk.internal.config.Config
import io.cloudx.sdk.internal.telemetry.EventTelemetryTracker
import io.cloudx.sdk.internal.telemetry.MetricsTelemetryTracker
import io.cloudx.sdk.internal.telemetry.TelemetryMetric
import io.cloudx.sdk.internal.telemetry.toTelemetryError
import io.cloudx.sdk.internal.tracker.EventTracker
import io.cloudx.sdk.internal.tracker.metrics.MetricsData
import io.cloudx.sdk.internal.tracker.metrics.MetricsTracker
import io.cloudx.sdk.internal.tracker.metrics.MetricsType
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.toFailure
import io.cloudx.sdk.internal.util.toSuccess
import io.cloudx.sdk.internal.util.withIOContext
import io.cloudx.sdk.internal.util.withMainContext
import io.cloudx.sdk.toCloudXError
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.time.TimeSource
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Resolves and initializes network adapters.
 *
 * Responsible for:
 * - Resolving adapter classes to initializer instances
 * - Initializing adapters with their required parameters
 * - Handling adapter-specific threading requirements
 */
internal class AdapterInitializerService(
    private val adapterResolver: AdapterFactoryResolver = AdapterFactoryResolver(),
) {
    private val logger = CXLogger.forComponent("AdapterInitializerService")

    /**
     * Resolves all adapter factories and initializes them for the given bidders.
     *
     * @param context Application context
     * @param bidders Map of ad networks to their bidder configurations
     * @param eventTracker Event tracker for analytics
     * @param testMode Whether adapters should run in test mode
     * @return AdapterFactories containing all resolved and initialized factories
     */
    suspend fun resolveAndInitialize(
        context: Context,
        bidders: Map<AdNetwork, Config.Bidder>,
        eventTracker: EventTracker,
        eventTelemetryTracker: EventTelemetryTracker,
        metricsTracker: MetricsTracker,
        metricsTelemetryTracker: MetricsTelemetryTracker,
        testMode: Boolean,
    ): CXResult<AdapterFactories> {
        // Resolve adapters
        val factoriesResult = withIOContext {
            // Only the networks named in the bidder config are passed to the resolver, so adapters
            // absent from the config are not resolved here.
            adapterResolver.resolveAdapterFactories(bidders.keys, metricsTelemetryTracker)
        }

        // On a resolution failure no adapter is started and no AdapterInitAll metric is sent; the
        // caller gets that failure unchanged.
        if (factoriesResult is CXResult.Failure) {
            return factoriesResult
        }

        val factories = factoriesResult.requireSuccess()

        // Counts resolved initializers whose network is also a bidder; for example, with
        // initializers for A, B and C and bidders A and B, active is 2.
        val active = factories.initializers.count { (network, _) -> bidders.containsKey(network) }

        // The mark is taken before the parallel start, so totalMs is wall-clock time, close to the
        // slowest adapter and not the sum of all adapters.
        val totalStart = TimeSource.Monotonic.markNow()

        // Initialize adapters
        initializeAdapters(context, bidders, factories, eventTracker, eventTelemetryTracker, metricsTracker, metricsTelemetryTracker, testMode)

        val totalMs = totalStart.elapsedNow().inWholeMilliseconds
        metricsTelemetryTracker.track(TelemetryMetric.AdapterInitAll(totalMs, active))

        // The factories are returned as a success even when some adapters failed or timed out,
        // because those outcomes are only logged and tracked.
        return factories.toSuccess()
    }

    /**
     * Initializes all resolved adapters in parallel with per-adapter timeout enforcement.
     *
     * Each adapter is wrapped with [withTimeoutOrNull] using its own [Config.Bidder.initTimeoutMs]
     * value. If no per-adapter timeout is configured, [Long.MAX_VALUE] is used (effectively no timeout).
     */
    private suspend fun initializeAdapters(
        context: Context,
        bidders: Map<AdNetwork, Config.Bidder>,
        factories: AdapterFactories,
        eventTracker: EventTracker,
        eventTelemetryTracker: EventTelemetryTracker,
        metricsTracker: MetricsTracker,
        metricsTelemetryTracker: MetricsTelemetryTracker,
        testMode: Boolean,
    ) {
        val adapterInitializers = factories.initializers
        coroutineScope {
            // The loop walks bidders rather than initializers; a bidder with no resolved
            // initializer is logged, turned into null and filtered out before awaitAll.
            bidders.entries.map { (adNetwork, bidder) ->
                val initializer = adapterInitializers[adNetwork]
                if (initializer == null) {
                    logger.w("No initializer found for $adNetwork")
                    null
                } else {
                    // Each adapter runs in its own async child of coroutineScope, so
                    // initializeAdapters returns only when every child has finished.
                    async {
                        val adapterMark = TimeSource.Monotonic.markNow()
                        try {
                            // A missing timeout becomes Long.MAX_VALUE, so the wait is unbounded.
                            // With 3000, a listener that has not answered after 3000 ms makes
                            // withTimeoutOrNull return null, which is mapped to
                            // ADAPTER_INITIALIZATION_TIMEOUT.
                            val timeoutMs = bidder.initTimeoutMs ?: Long.MAX_VALUE
                            val result = withTimeoutOrNull(timeoutMs) {
                                awaitAdapterInit(
                                    initializer = initializer,
                                    context = context,
                                    serverExtras = bidder.initData,
                                    testMode = testMode,
                                    adNetwork = adNetwork,
                                )
                            } ?: CloudXErrorCode.ADAPTER_INITIALIZATION_TIMEOUT.toFailure(
                                "Adapter initialization timed out after ${timeoutMs}ms"
                            )

                            // Measured after the timeout branch as well, so a timed-out adapter
                            // reports roughly its timeoutMs.
                            val adapterMs = adapterMark.elapsedNow().inWholeMilliseconds

                            // Null means the adapter reported success; trackAdapterInit then
                            // records the call without an error.
                            val error = result.failureOrNull()
                            error?.let {
                                logger.e("Failed to initialize adapter for $adNetwork: ${it.formattedMessage}")
                            }

                            trackAdapterInit(metricsTracker, metricsTelemetryTracker, adNetwork, adapterMs, error)
                        } catch (e: CancellationException) {
                            // Cancellation is rethrown so that cancelling the scope still stops
                            // this child; otherwise the Exception handler below would swallow it.
                            throw e
                        } catch (e: Exception) {
                            val adapterMs = adapterMark.elapsedNow().inWholeMilliseconds
                            logger.e("Failed to initialize adapter for $adNetwork", e)
                            // The event tracker gets only the message, or an empty string when
                            // there is none, while telemetry gets the full stack trace.
                            eventTracker.trackError("Adapter initialization failed: $adNetwork", e.message ?: "")
                            eventTelemetryTracker.trackError("Adapter initialization failed: $adNetwork", e.stackTraceToString())
                            trackAdapterInit(metricsTracker, metricsTelemetryTracker, adNetwork, adapterMs, e.toCloudXError())
                        }
                    }
                }
            }.filterNotNull().awaitAll()
        }
    }

    /**
     * Sends one adapter's outcome to both the metrics tracker and telemetry; a null error means
     * the initialization succeeded.
     */
    private fun trackAdapterInit(
        metricsTracker: MetricsTracker,
        metricsTelemetryTracker: MetricsTelemetryTracker,
        adNetwork: AdNetwork,
        durationMs: Long,
        error: CloudXError?,
    ) {
        // The error is attached to MetricsData only when one exists, so successful calls carry
        // just the duration and the network.
        metricsTracker.trackNetworkCall(
            type = MetricsType.Network.AdapterInit,
            data = MetricsData()
                .durationMs(durationMs)
                .adNetwork(adNetwork)
                .also { error?.let { e -> it.error(e) } }
        )
        // Telemetry identifies the adapter by networkName, while MetricsData takes the AdNetwork
        // itself.
        metricsTelemetryTracker.track(
            TelemetryMetric.AdapterInit(
                adNetwork = adNetwork.networkName,
                duration = durationMs,
                error = error?.toTelemetryError()
            )
        )
    }

    /**
     * Awaits initializer's result.
     * If initializer failed, the failure result is returned.
     * If initializer succeeds, Unit.toSuccess ([CXResult.Success]) is returned.
     */
    private suspend fun awaitAdapterInit(
        initializer: CloudXAdapterInitializer,
        context: Context,
        serverExtras: Bundle?,
        testMode: Boolean,
        adNetwork: AdNetwork
    ): CXResult<Unit> = when (initializer.getInitThreadRequirement()) {

        // MAIN runs the whole wait on the main dispatcher, so initialize and its callbacks start
        // on that thread.
        CloudXAdapterThreadRequirement.MAIN -> withMainContext {
            initializer.suspendAdapterInit(context, serverExtras, testMode, adNetwork)
        }

        // BACKGROUND moves the wait to the IO context; any other value keeps the caller's context.
        CloudXAdapterThreadRequirement.BACKGROUND -> withIOContext {
            initializer.suspendAdapterInit(context, serverExtras, testMode, adNetwork)
        }

        else -> initializer.suspendAdapterInit(context, serverExtras, testMode, adNetwork)
    }
}

/**
 * Suspends adapter initialization.
 * If initializer failed, the failure result is returned.
 * If initializer succeeds, Unit.toSuccess ([CXResult.Success]) is returned.
 */
private suspend fun CloudXAdapterInitializer.suspendAdapterInit(
    context: Context,
    serverExtras: Bundle?,
    testMode: Boolean,
    adNetwork: AdNetwork,
): CXResult<Unit> = suspendCancellableCoroutine { continuation ->

    initialize(
        params = AdapterParamsFactory.createInitParams(
            context = context,
            serverExtras = serverExtras ?: Bundle(),
            testMode = testMode,
            listener = object : CloudXAdapterInitListener {
                // The isActive guard makes only the first callback count. A repeated callback, or
                // one arriving after the timeout has cancelled the wait, is ignored instead of
                // resuming the continuation a second time.
                override fun onInitialized() {
                    if (continuation.isActive) continuation.resume(Unit.toSuccess())
                }

                // A failure report resumes with that error as the result instead of throwing, so
                // awaitAdapterInit always returns a CXResult.
                override fun onInitializationFailed(error: CloudXError) {
                    if (continuation.isActive) continuation.resume(CXResult.Failure(error))
                }
            },
            component = "${adNetwork}AdapterInitializer",
        )
    )
}
