package io.cloudx.sdk.internal.telemetry

import io.cloudx.sdk.internal.util.randomUUID
import org.json.JSONObject

/**
 * The "header" of a telemetry record: its id, when it happened ([timestamp]) and the trusted time
 * it was recorded or sent ([trustedNow]), both in epoch milliseconds.
 */
internal fun newTelemetryHeader(
    eventId: String = randomUUID(),
    timestamp: Long?,
    trustedNow: Long? = timestamp,
): JSONObject = JSONObject()
    .put("eventId", eventId)
    .put("timestamp", timestamp ?: System.currentTimeMillis())
    .put("trustedTimestamp", trustedNow ?: JSONObject.NULL)
