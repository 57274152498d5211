/*
 * Sends a single HEAD request to the configured URL and turns the reply into a CXResult holding
 * the response headers as a map. Status codes and thrown exceptions become CloudXErrorCode
 * failures, and coroutine cancellation is rethrown rather than wrapped.
 */
package io.cloudx.sdk.internal.geo

import android.content.Context
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.httpclient.CXRequestType
import io.cloudx.sdk.internal.httpclient.CloudXHttpClient
import io.cloudx.sdk.internal.httpclient.RetryStrategy
import io.cloudx.sdk.internal.httpclient.executeWithRetry
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.toFailure
import io.cloudx.sdk.internal.util.toSuccess
import io.cloudx.sdk.internal.util.withIOContext
import java.io.InterruptedIOException
import java.io.IOException
import java.util.concurrent.CancellationException
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * GeoApi is responsible for fetching geolocation information from a HEAD request
 * to a geo endpoint.
 *
 * @param context Android context used to obtain the default OkHttpClient
 * @property url The endpoint to send a HEAD request to retrieve geo headers
 * @property httpClient OkHttpClient instance, defaults to the shared SDK client
 */
internal class GeoApi(
    context: Context,
    private val url: String,
    private val httpClient: OkHttpClient = CloudXHttpClient.instance(context),
) {

    private val logger: CloudXLogger = CXLogger.forComponent("GeoApi")

    /**
     * Performs a HEAD request to fetch geo-related headers.
     *
     * @return the response headers on success, or a failure describing the error
     */
    suspend fun fetchGeoHeaders(): CXResult<Map<String, String>> {
        // The request is tagged with CXRequestType.GEO so code holding it can read that tag back
        // by class.
        val request = Request.Builder()
            .url(url)
            .tag(CXRequestType::class.java, CXRequestType.GEO)
            .head()
            .build()

        return withIOContext {
            try {
                // The constant strategy is given zero retries, so a failure is reported straight
                // away.
                httpClient
                    .executeWithRetry(
                        request = request,
                        retry = RetryStrategy.Constant(
                            maxRetries = 0
                        ),
                    )
                    .use { response ->
                        val responseBody = response.body?.string() ?: ""

                        // The 429 case must stay above the 400..499 range, because when takes the
                        // first match; otherwise 429 would yield NETWORK_CLIENT_ERROR.
                        when (response.code) {
                            200 -> {
                                // OkHttp headers iterate as name/value pairs, so a header name
                                // that repeats keeps only its last value in this map.
                                val headersMap = response.headers.toMap()
                                // A 200 with no headers at all counts as a bad response, so
                                // callers never get an empty success map.
                                if (headersMap.isNotEmpty()) {
                                    return@withIOContext headersMap.toSuccess()
                                } else {
                                    logger.w("No headers found in response")
                                    return@withIOContext CloudXErrorCode.NETWORK_INVALID_RESPONSE
                                        .toFailure("No headers found in response")
                                }
                            }

                            // 204 is a failure even though it is a 2xx code; other 2xx codes such
                            // as 201 fall through to the final branch as NETWORK_ERROR.
                            204 -> {
                                return@withIOContext CloudXErrorCode.INTERNAL_ERROR
                                    .toFailure("Unexpected status: ${response.code}")
                            }

                            429 -> {
                                return@withIOContext CloudXErrorCode.NETWORK_TOO_MANY_REQUESTS
                                    .toFailure()
                            }

                            in 400..499 -> {
                                // For a HEAD reply the body is normally empty, so the message is
                                // often just "HTTP 404: ".
                                return@withIOContext CloudXErrorCode.NETWORK_CLIENT_ERROR
                                    .toFailure("HTTP ${response.code}: $responseBody")
                            }

                            in 500..599 -> {
                                return@withIOContext CloudXErrorCode.NETWORK_SERVER_ERROR
                                    .toFailure("HTTP ${response.code}: $responseBody")
                            }

                            else -> {
                                return@withIOContext CloudXErrorCode.NETWORK_ERROR
                                    .toFailure("HTTP ${response.code}: $responseBody")
                            }
                        }
                    }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine actually stops; the generic Exception
                // catch below would otherwise swallow it.
                throw e
            } catch (e: InterruptedIOException) {
                // This must precede the IOException catch because InterruptedIOException, which
                // includes socket timeouts, is a subclass of it.
                CloudXErrorCode.NETWORK_TIMEOUT.toFailure(e.message, e)
            } catch (e: IOException) {
                CloudXErrorCode.NETWORK_ERROR.toFailure(e.message, e)
            } catch (e: Exception) {
                // Any other exception, such as a malformed URL rejected by the request builder,
                // becomes INTERNAL_ERROR.
                CloudXErrorCode.INTERNAL_ERROR.toFailure(e.message, e)
            }
        }
    }
}
