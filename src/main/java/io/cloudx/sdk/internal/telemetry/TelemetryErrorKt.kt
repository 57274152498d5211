/*
 * Converts a CloudXError into a TelemetryError, keeping its message and turning any cause into a
 * string.
 */
@file:JvmName("TelemetryErrorKt")

package io.cloudx.sdk.internal.telemetry

import io.cloudx.sdk.CloudXError

internal fun CloudXError.toTelemetryError(): TelemetryError {
    return TelemetryError(
        errorCode = code.code,
        errorMessage = message,
        errorCause = cause?.toString()
    )
}
