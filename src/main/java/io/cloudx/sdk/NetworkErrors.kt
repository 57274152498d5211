package io.cloudx.sdk

/**
 * Whether a failed request must not be retried later: a client error (4xx other than 429, which
 * has its own code) will fail the same way again.
 */
internal fun CloudXErrorCode.isNonRetryableClientError(): Boolean = code == CloudXErrorCode.NETWORK_CLIENT_ERROR.code

@JvmName("isNonRetryableClientErrorCode")
internal fun isNonRetryableClientError(code: CloudXErrorCode): Boolean = code.isNonRetryableClientError()
