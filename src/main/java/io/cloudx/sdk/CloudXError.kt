package io.cloudx.sdk

import io.cloudx.sdk.internal.CXError

/**
 * Factory method for creating a [CloudXError] instance.
 *
 * @param code Error code from [CloudXErrorCode].
 * @param message Optional custom error message. If omitted, uses [CloudXErrorCode.description] of [code].
 * @param cause Optional underlying cause exception.
 */
@JvmOverloads
fun CloudXError(
    code: CloudXErrorCode,
    message: String = code.description,
    cause: Throwable? = null,
): CloudXError = CXError(code, message, cause)

/**
 * Converts a [CloudXErrorCode] into a [CloudXError].
 * Provides a convenient shorthand for code-to-error transformation.
 *
 * @param message Optional custom error message. If null, uses [CloudXErrorCode.description].
 * @param cause Optional underlying cause exception.
 */
@JvmOverloads
fun CloudXErrorCode.toCloudXError(message: String? = null, cause: Throwable? = null): CloudXError =
    CloudXError(this, message ?: this.description, cause)

/**
 * Converts a [Throwable] into a [CloudXError] with [CloudXErrorCode.INTERNAL_ERROR].
 * Retains the exception message and sets the exception as the cause.
 */
fun Throwable.toCloudXError(): CloudXError =
    CloudXError(CloudXErrorCode.INTERNAL_ERROR, "Internal error: $message", this)

/**
 * An SDK error: its [code], a [message] and an optional [cause].
 */
interface CloudXError {
    val code: CloudXErrorCode
    val message: String
    val cause: Throwable?

    /** "NAME (code): message", for logs. */
    val formattedMessage: String
}
