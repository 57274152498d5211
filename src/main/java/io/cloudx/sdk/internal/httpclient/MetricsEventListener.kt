/*
 * Measures each tagged HTTP call and reports its duration, status code and body sizes to both the
 * SDK metrics collector and the telemetry collector. OkHttp creates one listener per call through
 * the factory, so the fields hold state for a single call. callStart records the start time and
 * request type, the header and body callbacks fill in the code and sizes, and callEnd or
 * callFailed turns them into one report for each collector. Calls without a CXRequestType tag are
 * never reported, and failures are reported only for interrupted I/O such as timeouts.
 */
package io.cloudx.sdk.internal.httpclient

import io.cloudx.sdk.toCloudXError
import io.cloudx.sdk.internal.telemetry.TelemetryError
import io.cloudx.sdk.internal.telemetry.TelemetryHttp
import io.cloudx.sdk.internal.telemetry.TelemetryMetric
import io.cloudx.sdk.internal.telemetry.TelemetryMetricsCollector
import io.cloudx.sdk.internal.telemetry.toTelemetryError
import io.cloudx.sdk.internal.tracker.metrics.MetricsCollector
import io.cloudx.sdk.internal.tracker.metrics.MetricsData
import io.cloudx.sdk.internal.tracker.metrics.MetricsType
import java.io.IOException
import java.io.InterruptedIOException
import kotlin.time.DurationUnit
import kotlin.time.TimeSource
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Response

internal class MetricsEventListener(
    private val metricsCollector: MetricsCollector,
    private val telemetryCollector: TelemetryMetricsCollector,
) : EventListener() {

    /**
     * Set in callStart; if it is still null, callEnd and callFailed report nothing.
     */
    private var callStartMark: TimeSource.Monotonic.ValueTimeMark? = null
    private var requestType: CXRequestType? = null
    private var responseCode: Int? = null
    /**
     * Zero means no body size was seen, and zero sizes are left out of both reports; for example,
     * a request that sends no body keeps 0 and reports no request size.
     */
    private var requestBodyBytes: Long = 0L
    private var responseBodyBytes: Long = 0L

    override fun callStart(call: Call) {
        callStartMark = TimeSource.Monotonic.markNow()
        requestType = call.request().tag(CXRequestType::class.java)
    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        requestBodyBytes = byteCount
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        responseCode = response.code
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        responseBodyBytes = byteCount
    }

    override fun callEnd(call: Call) {
        val type = requestType ?: return
        val startMark = callStartMark ?: return
        // Uses a monotonic clock, so wall-clock changes do not skew the result; for example, a
        // start mark at 0 ms and callEnd at 420 ms gives 420.
        val durationMs = startMark.elapsedNow().toLong(DurationUnit.MILLISECONDS)

        // Write to both collectors
        metricsCollector.trackNetworkCall(
            type.toNetworkType(),
            MetricsData()
                .durationMs(durationMs)
                .apply {
                    responseCode?.let { httpCode(it) }
                    if (requestBodyBytes > 0) requestSize(requestBodyBytes)
                    if (responseBodyBytes > 0) responseSize(responseBodyBytes)
                }
        )

        telemetryCollector.track(
            type.buildTelemetryMetric(
                durationMs = durationMs,
                httpCode = responseCode,
                requestSize = requestBodyBytes.takeIf { it > 0 },
                responseSize = responseBodyBytes.takeIf { it > 0 },
            )
        )
    }

    override fun callFailed(call: Call, ioe: IOException) {
        // Other IOExceptions fall through and produce no metric at all.
        if (ioe is InterruptedIOException) {
            val type = requestType ?: return
            val startMark = callStartMark ?: return
            val durationMs = startMark.elapsedNow().toLong(DurationUnit.MILLISECONDS)

            metricsCollector.trackNetworkCall(
                type.toNetworkType(),
                MetricsData()
                    .durationMs(durationMs)
                    .apply {
                        // The failure report carries no status code and no response size, only the
                        // request size if one was seen, plus the cause.
                        if (requestBodyBytes > 0) requestSize(requestBodyBytes)
                    }
                    .cause(ioe)
            )

            telemetryCollector.track(
                type.buildTelemetryMetric(
                    durationMs = durationMs,
                    requestSize = requestBodyBytes.takeIf { it > 0 },
                    error = ioe.toCloudXError().toTelemetryError(),
                )
            )
        }
    }

    /**
     * The when has no else branch, so adding a CXRequestType value will not compile until it is
     * mapped here and in buildTelemetryMetric.
     */
    private fun CXRequestType.toNetworkType(): MetricsType.Network = when (this) {
        CXRequestType.CONFIG -> MetricsType.Network.SdkInit
        CXRequestType.GEO -> MetricsType.Network.GeoApi
        CXRequestType.BID -> MetricsType.Network.BidRequest
    }

    private fun CXRequestType.buildTelemetryMetric(
        durationMs: Long,
        httpCode: Int? = null,
        requestSize: Long? = null,
        responseSize: Long? = null,
        error: TelemetryError? = null,
    ): TelemetryMetric {
        val http = TelemetryHttp(
            duration = durationMs,
            httpCode = httpCode,
            requestSize = requestSize,
            responseSize = responseSize,
            error = error,
        )
        return when (this) {
            CXRequestType.CONFIG -> TelemetryMetric.SdkInitRequest(http = http)
            CXRequestType.GEO -> TelemetryMetric.GeoRequest(http = http)
            CXRequestType.BID -> TelemetryMetric.BidRequest(http = http)
        }
    }

    companion object {
        /**
         * Builds a fresh listener for every call, so per-call fields are never shared between
         * concurrent calls; by default both collectors are the shared instances.
         */
        fun factory(
            metricsCollector: MetricsCollector = MetricsCollector.instance,
            telemetryCollector: TelemetryMetricsCollector = TelemetryMetricsCollector.instance,
        ): Factory = Factory { call -> MetricsEventListener(metricsCollector, telemetryCollector) }
    }
}
