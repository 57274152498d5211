package io.cloudx.sdk.internal.httpclient

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.toFailure
import io.cloudx.sdk.internal.util.toSuccess
import io.cloudx.sdk.internal.util.withIOContext
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.CancellationException
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * JSON media type used for request bodies.
 */
val JSON_MEDIA_TYPE: MediaType = "application/json; charset=utf-8".toMediaType()

/**
 * Standard no-content (204) handler for CloudX status codes.
 * Used when server returns HTTP 204 with X-CloudX-Status header indicating SDK/ads disabled or no fill.
 *
 * Handles the following statuses:
 * - SDK_DISABLED → [CloudXErrorCode.SDK_DISABLED]
 * - ADS_DISABLED → [CloudXErrorCode.ADS_DISABLED]
 * - Other/missing → [CloudXErrorCode.NO_FILL]
 *
 * @return Handler function that returns [CXResult] failure based on X-CloudX-Status header
 */
inline fun standardCloudXNoContentHandler(): (Response, String) -> CXResult<out Nothing> = { response, _ ->
    when (response.header("X-CloudX-Status")) {
        "SDK_DISABLED" -> CloudXErrorCode.SDK_DISABLED.toFailure()
        "ADS_DISABLED" -> CloudXErrorCode.ADS_DISABLED.toFailure()
        else -> CloudXErrorCode.NO_FILL.toFailure()
    }
}

/**
 * This function is a wrapper for executeWithRetry to handle the request and parse the response.
 *
 * @param request The Request object to execute.
 * @param retry The retry strategy to use, defaults to None.
 * @param timeoutMs The timeout in milliseconds for this call.
 * @param onOk A function to process the response and body.
 * @return A CXResult object indicating success or failure.
 */
internal suspend fun <T> OkHttpClient.executeRequest(
        request: Request,
        retry: RetryStrategy = RetryStrategy.None,
        timeoutMs: Long? = null,
        onOk: suspend (Response, String) -> CXResult<out T>,
): CXResult<out T> =
        withIOContext {
            // Any exception from the request, the body read or onOk becomes a failed CXResult,
            // except cancellation, which is rethrown.
            try {
                // Use executeWithRetry to get the raw Response
                this@executeRequest.executeWithRetry(request, retry, timeoutMs).use { resp ->
                    val bodyText = resp.body?.string().orEmpty()
                    // The body is read once, before the status check, so error results can include
                    // it. A missing body reads as "". The when takes the first match, so 429 must
                    // stay above the 400..499 range.
                    when (resp.code) {
                        // Return the body data
                        200 -> onOk(resp, bodyText)

                        // No 204 handler has been provided for status retrieval, returning general Success
                        204 -> Unit.toSuccess() as CXResult<T>

                        // Too many requests
                        429 -> CloudXErrorCode.NETWORK_TOO_MANY_REQUESTS.toFailure()

                        in 400..499 -> CloudXErrorCode.NETWORK_CLIENT_ERROR.toFailure(
                                "HTTP ${resp.code}: $bodyText"
                        )

                        in 500..599 -> CloudXErrorCode.NETWORK_SERVER_ERROR.toFailure(
                                "HTTP ${resp.code}: $bodyText"
                        )

                        else -> CloudXErrorCode.NETWORK_ERROR.toFailure(
                                "HTTP ${resp.code}: $bodyText")
                    }
                }
            } catch (ce: CancellationException) {
                // Rethrown so coroutine cancellation still propagates. Without this, the Exception
                // branch below would turn it into INTERNAL_ERROR.
                throw ce
            } catch (e: InterruptedIOException) {
                // Must come before IOException because InterruptedIOException is a subclass.
                // OkHttp timeouts (SocketTimeoutException) would otherwise be reported as
                // NETWORK_ERROR.
                CloudXErrorCode.NETWORK_TIMEOUT.toFailure(e.message, e)
            } catch (e: IOException) {
                // Covers other transport failures, such as connection errors and a body that
                // breaks off mid-read.
                CloudXErrorCode.NETWORK_ERROR.toFailure(e.message, e)
            } catch (e: Exception) {
                // Catches anything else, including exceptions thrown by onOk, for example while
                // parsing the body.
                CloudXErrorCode.INTERNAL_ERROR.toFailure(e.message, e)
            }
        }

/**
 * Executes an HTTP request with retry logic and processes the response using the provided lambdas.
 *
 * This function simplifies the execution of OkHttp requests by providing a structured way to handle
 * different response cases using the [CXResult] type for both success and failure.
 * It integrates with a retry mechanism and manages common exceptions like IO errors.
 *
 * @receiver The OkHttpClient instance to use.
 * @param request The Request object to execute.
 * @param retry The retry strategy to use, defaults to None.
 * @param timeoutMs The timeout in milliseconds for this call.
 * @param onOk A suspend function to process the response body for a 200 OK response.
 *             Returns a [CXResult] of type [T].
 * @param onNoContent A suspend function to process the response for a 204 No Content response.
 *                    This is useful for statuses where the operation is successful but there's no
 *                    data in the body. Returns a [CXResult] of type [T].
 * @return A [CXResult<T>] indicating success or failure of the operation.
 */
internal suspend fun <T>  OkHttpClient.executeRequest(
        request: Request,
        retry: RetryStrategy = RetryStrategy.None,
        timeoutMs: Long? = null,
        onOk: suspend (Response, String) -> CXResult<out T>,
        onNoContent: suspend (Response, String) -> CXResult<out T>
): CXResult<out T> = withIOContext {
    // Same exception mapping as the overload without onNoContent. Keep the two in step.
    try {
        // use closes the response even if toResult or a handler throws, so the connection is
        // released.
        this@executeRequest.executeWithRetry(request, retry, timeoutMs).use { resp ->
            resp.toResult(onOk, onNoContent)
        }
    } catch (e: CancellationException) {
        // Rethrown so cancellation is not reported as INTERNAL_ERROR by the Exception branch.
        throw e
    } catch (e: InterruptedIOException) {
        // Kept above IOException so timeouts, which are InterruptedIOExceptions, map to
        // NETWORK_TIMEOUT.
        CloudXErrorCode.NETWORK_TIMEOUT.toFailure(e.message, e)
    } catch (e: IOException) {
        // Transport and body-read failures that are not timeouts.
        CloudXErrorCode.NETWORK_ERROR.toFailure(e.message, e)
    } catch (e: Exception) {
        // Also covers exceptions thrown by onOk or onNoContent.
        CloudXErrorCode.INTERNAL_ERROR.toFailure(e.message, e)
    }
}

/**
 * Converts an OkHttp [Response] into a [CXResult] by processing status codes.
 *
 * This extension function handles common HTTP status codes:
 * - 200 OK: Calls [onOk] with the response body
 * - 204 No Content: Calls [onNoContent]
 * - 429 Too Many Requests: Returns [CloudXErrorCode.NETWORK_TOO_MANY_REQUESTS]
 * - 4xx Client Errors: Returns [CloudXErrorCode.NETWORK_CLIENT_ERROR]
 * - 5xx Server Errors: Returns [CloudXErrorCode.NETWORK_SERVER_ERROR]
 * - Other codes: Returns [CloudXErrorCode.NETWORK_ERROR]
 *
 * @param onOk Handler for 200 OK responses
 * @param onNoContent Handler for 204 No Content responses
 * @return [CXResult] with success data or failure error
 */
internal suspend fun <T> Response.toResult(
        onOk: suspend (Response, String) -> CXResult<out T>,
        onNoContent: suspend (Response, String) -> CXResult<out T>
): CXResult<out T> {
    // string() consumes the body, so it is read exactly once here and the text is passed to the
    // handlers. A null body becomes "".
    val bodyText = this.body?.string().orEmpty()
    // Branch order matters: 429 is matched before the general 400..499 range. A 3xx or 1xx code
    // reaching here falls to NETWORK_ERROR.
    return when (this.code) {
        // Process the response with the provided onOk handler
        200 -> onOk(this, bodyText)

        // Handle 204 No Content responses
        // Status handling is controlled by the provided onNoContent handler
        204 -> onNoContent(this, bodyText)

        // Too many requests
        429 -> CloudXErrorCode.NETWORK_TOO_MANY_REQUESTS.toFailure()

        in 400..499 -> CloudXErrorCode.NETWORK_CLIENT_ERROR.toFailure(
                "HTTP ${this.code}: $bodyText"
        )

        in 500..599 -> CloudXErrorCode.NETWORK_SERVER_ERROR.toFailure(
                "HTTP ${this.code}: $bodyText"
        )

        else -> CloudXErrorCode.NETWORK_ERROR.toFailure(
                "HTTP ${this.code}: $bodyText"
        )
    }
}
/**
 * Adds a Bearer authorization token to the request's header.
 *
 * This function simplifies the process of adding an Authorization header with the Bearer token.
 *
 * @param appKey The authorization token (app key) to include in the request header.
 */
inline fun Request.Builder.withBearerAuth(appKey: String): Request.Builder =
        header("Authorization", "Bearer $appKey")
