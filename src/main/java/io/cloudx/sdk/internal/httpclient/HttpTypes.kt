package io.cloudx.sdk.internal.httpclient

import okhttp3.Interceptor
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.GzipSink
import okio.buffer


/** Which SDK request a call is, attached as the request tag for the network metrics. */
internal enum class CXRequestType { CONFIG, GEO, BID }

/** Sets the User-Agent header of every request. */
internal class UserAgentInterceptor(private val userAgentProvider: UserAgentProvider) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("User-Agent", userAgentProvider.userAgent).build())
}

/** Gzip-compresses request bodies that are not already encoded. */
internal class GzipRequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val body = original.body
        if (body == null || original.header("Content-Encoding") != null) return chain.proceed(original)
        val gzipped = object : RequestBody() {
            override fun contentType() = body.contentType()
            override fun contentLength() = -1L
            override fun writeTo(sink: BufferedSink) {
                GzipSink(sink).buffer().use { body.writeTo(it) }
            }
        }
        return chain.proceed(
            original.newBuilder().header("Content-Encoding", "gzip").method(original.method, gzipped).build()
        )
    }
}
