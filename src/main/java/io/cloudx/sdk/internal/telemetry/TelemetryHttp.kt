/*
 * Describes one HTTP exchange for telemetry and serializes it to JSON, writing duration always and
 * each nullable field, including a nested error object, only when set.
 */
package io.cloudx.sdk.internal.telemetry

import org.json.JSONObject

data class TelemetryHttp(
    val duration: Long,
    val httpCode: Int? = null,
    val requestSize: Long? = null,
    val responseSize: Long? = null,
    val error: TelemetryError? = null
) {
    fun toJson(): JSONObject {
        val json = JSONObject()

        json.put("duration", duration)
        httpCode?.let { json.put("httpCode", it) }
        requestSize?.let { json.put("requestSize", it) }
        responseSize?.let { json.put("responseSize", it) }
        error?.let { json.put("error", it.toJson()) }

        return json
    }
}
