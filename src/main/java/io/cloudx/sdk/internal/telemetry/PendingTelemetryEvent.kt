package io.cloudx.sdk.internal.telemetry

import org.json.JSONObject

/**
 * Telemetry event together with the endpoint it is sent to.
 *
 * @property endpointUrl The telemetry endpoint URL.
 * @property event The full event JSON payload as a string.
 */
internal data class PendingTelemetryEvent(
    val endpointUrl: String,
    val event: String
) {
    /**
     * Serializes to a single JSON line.
     */
    fun toJsonLine(): String {
        // JSONObject.toString emits no newlines, so each event fits one line. event is stored as
        // an escaped string.
        return JSONObject()
            .put("endpointUrl", endpointUrl)
            .put("event", event)
            .toString()
    }

    companion object {
        /**
         * Deserializes from a JSON line.
         *
         * @return PendingTelemetryEvent or null if a field is missing or blank.
         */
        fun fromJsonLine(json: String): PendingTelemetryEvent? {
            // Malformed input throws JSONException rather than returning null.
            val obj = JSONObject(json)
            // optString returns "" for a missing key, so missing and blank fields are both
            // rejected.
            val endpointUrl = obj.optString("endpointUrl")
            val event = obj.optString("event")

            return if (endpointUrl.isNotBlank() && event.isNotBlank()) {
                PendingTelemetryEvent(endpointUrl, event)
            } else {
                null
            }
        }
    }
}
