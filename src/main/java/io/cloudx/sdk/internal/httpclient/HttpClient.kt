/*
 * Builds an OkHttp logging interceptor that passes each logged line to the SDK logger at debug
 * level and hides Authorization header values.
 */
package io.cloudx.sdk.internal.httpclient

import io.cloudx.sdk.CloudXLogLevel
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.LogcatHandler
import okhttp3.logging.HttpLoggingInterceptor
import okhttp3.logging.HttpLoggingInterceptor.Level

private fun logMessage(message: String) {
    CXLogger.d("CloudXHttpClient", message)
}

internal fun createLoggingInterceptor() = HttpLoggingInterceptor(::logMessage).apply {
    // The level is fixed once, when the interceptor is created.
    level = if (LogcatHandler.minLevel == CloudXLogLevel.NONE) Level.NONE
    else Level.BODY
    redactHeader("Authorization")
}
