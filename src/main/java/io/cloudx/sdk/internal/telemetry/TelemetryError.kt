package io.cloudx.sdk.internal.telemetry

import org.json.JSONObject

/**
 * Represents an error object for telemetry data.
 * Contains details about the error that occurred.
 */
data class TelemetryError(
    val errorCode: Int,
    val errorMessage: String,
    val errorCause: String? = null,
) {
    fun toJson(): JSONObject {
        val json = JSONObject()

        json.put("errorCode", errorCode)
        json.put("errorMessage", errorMessage)

        // Unlike the auction context fields, a blank errorCause is still written. Only null leaves
        // the key out.
        errorCause?.let { json.put("errorCause", it) }

        return json
    }
}
