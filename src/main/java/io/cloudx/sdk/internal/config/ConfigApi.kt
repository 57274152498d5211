/*
 * Fetches the SDK configuration from the init server and maps the HTTP outcome to a
 * CXResult<Config>. fetchConfig builds an authenticated JSON POST, sends it through the OkHttp
 * client with a retry strategy, and turns each status code or I/O exception into either a parsed
 * Config or a CloudXErrorCode failure. Coroutine cancellation is rethrown, and every other
 * Exception is returned as a failure.
 */
package io.cloudx.sdk.internal.config

import android.content.Context
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.internal.httpclient.CXRequestType
import io.cloudx.sdk.internal.httpclient.CloudXHttpClient
import io.cloudx.sdk.internal.httpclient.JSON_MEDIA_TYPE
import io.cloudx.sdk.internal.httpclient.RetryStrategy
import io.cloudx.sdk.internal.httpclient.executeWithRetry
import io.cloudx.sdk.internal.httpclient.standardCloudXNoContentHandler
import io.cloudx.sdk.internal.httpclient.withBearerAuth
import io.cloudx.sdk.internal.testing.CXDebugConfig
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.toFailure
import io.cloudx.sdk.internal.util.withIOContext
import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.CancellationException
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

internal class ConfigApi(
    context: Context,
    private val httpClient: OkHttpClient = CloudXHttpClient.instance(context),
) {

    /**
     * The URL is read from CXDebugConfig on each call rather than stored in the instance.
     */
    fun getInitServerUrl(): String = CXDebugConfig.initServer.url

    suspend fun fetchConfig(appKey: String, configRequest: ConfigRequest): CXResult<Config> {
        val httpRequest = Request.Builder()
            .url(getInitServerUrl())
            .withBearerAuth(appKey)
            .tag(CXRequestType::class.java, CXRequestType.CONFIG)
            .post(configRequest.toJson().toRequestBody(contentType = JSON_MEDIA_TYPE))
            .build()
        val retryStrategy = RetryStrategy.Constant(1)
        val onNoContent: (Response, String) -> CXResult<Config> = standardCloudXNoContentHandler()
        return withIOContext {
            try {
                // use closes the response once the result is built; a null body is treated as an
                // empty string.
                httpClient.executeWithRetry(httpRequest, retryStrategy, null).use { response ->
                    val raw = response.body?.string() ?: ""
                    when (val code = response.code) {
                        200 -> jsonToConfig(raw)
                        204 -> onNoContent(response, raw)
                        // This branch sits before the 4xx range so that a 429 maps to
                        // NETWORK_TOO_MANY_REQUESTS; a 404 with body "x" gives
                        // NETWORK_CLIENT_ERROR with "HTTP 404: x".
                        429 -> CloudXErrorCode.NETWORK_TOO_MANY_REQUESTS.toFailure()
                        in 400 until 500 -> CloudXErrorCode.NETWORK_CLIENT_ERROR.toFailure("HTTP ${response.code}: $raw")
                        in 500 until 600 -> CloudXErrorCode.NETWORK_SERVER_ERROR.toFailure("HTTP ${response.code}: $raw")
                        else -> CloudXErrorCode.NETWORK_ERROR.toFailure("HTTP ${response.code}: $raw")
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so that coroutine cancellation keeps propagating instead of being
                // caught by the generic Exception branch below.
                throw e
            } catch (e: InterruptedIOException) {
                // InterruptedIOException is a subclass of IOException, such as a socket timeout,
                // so it has to be caught before the IOException branch.
                CloudXErrorCode.NETWORK_TIMEOUT.toFailure(e.message, e)
            } catch (e: IOException) {
                CloudXErrorCode.NETWORK_ERROR.toFailure(e.message, e)
            } catch (e: Exception) {
                CloudXErrorCode.INTERNAL_ERROR.toFailure(e.message, e)
            }
        }
    }
}
