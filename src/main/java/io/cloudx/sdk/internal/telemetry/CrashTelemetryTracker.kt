/*
 * Keeps at most one crash report in private SharedPreferences and uploads it later. cacheCrash
 * serializes the crash with a header, SDK context and optional config payload, and writes it
 * synchronously under a single key, replacing any earlier entry. sendPendingCrash runs on a later
 * launch: it reads and removes that entry, then posts it on a background scope and only logs the
 * result. Calling cacheCrash before the process ends is what makes a crash available to the next
 * sendPendingCrash.
 */
package io.cloudx.sdk.internal.telemetry

import android.content.Context
import android.content.SharedPreferences
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.time.TrustedClock
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.ThreadUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Stores a pending crash payload locally and uploads it on the next launch.
 *
 * The serialized crash payload is written synchronously first, then sent through the
 * crash telemetry endpoint when [sendPendingCrash] runs.
 */
internal class CrashTelemetryTracker(
    private val context: TelemetrySdkContext,
    private val configTelemetryPayload: String,
    private val endpointUrl: String?,
    private val api: CrashTelemetryApi,
    private val prefs: SharedPreferences,
    private val trustedClock: TrustedClock,
    private val scope: CoroutineScope = ThreadUtils.createIOScope("CrashTelemetryTracker"),
) {
    private val logger = CXLogger.forComponent("CrashTelemetryTracker")

    companion object {
        // Opens the private preferences file that both cacheCrash and sendPendingCrash use, and
        // takes the default IO scope.
        fun create(
            context: Context,
            telemetrySdkContext: TelemetrySdkContext,
            configTelemetryPayload: String,
            endpointUrl: String?,
            api: CrashTelemetryApi,
            trustedClock: TrustedClock,
        ): CrashTelemetryTracker =
            CrashTelemetryTracker(
                context = telemetrySdkContext,
                configTelemetryPayload = configTelemetryPayload,
                endpointUrl = endpointUrl,
                api = api,
                prefs = context.getSharedPreferences("cloudx_crash_telemetry_store", Context.MODE_PRIVATE),
                trustedClock = trustedClock,
            )
    }

    /**
     * Runs at crash time, so all of its work, including the disk write, finishes before it
     * returns.
     */
    fun cacheCrash(message: String, stackTrace: String) {
        val payload = JSONObject().apply {
            put("header", newTelemetryHeader(timestamp = trustedClock.now()))
            put("sdk", context.toJson())
            // An empty config payload is left out of the JSON entirely rather than sent as an
            // empty string.
            if (configTelemetryPayload.isNotEmpty()) {
                put("configTelemetryPayload", configTelemetryPayload)
            }
            put("message", message)
            put("stackTrace", stackTrace)
        }.toString()

        // Uses commit rather than apply so the write is on disk before the process can die, and it
        // overwrites any earlier pending crash.
        prefs.edit().putString("pending_crash", payload).commit()
        logger.d("Crash cached for next launch: $message")
    }

    fun sendPendingCrash() {
        // With no endpoint, it returns before reading, so the stored crash stays in place.
        val requestEndpointUrl = endpointUrl ?: return
        val payload = prefs.getString("pending_crash", null) ?: return
        // The entry is removed before the upload starts, so a failed send is not retried on a
        // later launch.
        prefs.edit().remove("pending_crash").apply()

        logger.d("Found pending crash, sending telemetry")

        scope.launch {
            // A payload that fails to parse is dropped without calling the API.
            val crashPayload = runCatching { JSONObject(payload) }.getOrNull()
            if (crashPayload == null) {
                logger.w("Discarding corrupt pending crash payload")
                return@launch
            }

            // The result is only logged and is not written back to storage.
            when (val result = api.post(requestEndpointUrl, crashPayload)) {
                is CXResult.Success -> logger.d("Crash telemetry sent successfully")
                is CXResult.Failure -> logger.w("Crash telemetry send failed: ${result.error.formattedMessage}")
            }
        }
    }
}
