package com.jalvofen.libbase.network.interceptor.logging

import com.jalvofen.libbase.util.LogUtils
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer
import java.io.IOException

/**
 * Logs each request (method, URL, body) and its response (status, time, body) through
 * [LogUtils.debugInfo]. Bodies are read from copies, so the call itself is untouched; multipart
 * uploads and event streams are logged without their bodies.
 */
class LogInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val body = request.body
            ?.takeIf { !it.isOneShot() && it.contentType()?.type != "multipart" }
            ?.let { Buffer().also(it::writeTo).readUtf8() }
        LogUtils.debugInfo(TAG, "--> ${request.method} ${request.url} ${body.orEmpty()}")
        val started = System.nanoTime()
        val response = try {
            chain.proceed(request)
        } catch (e: IOException) {
            LogUtils.debugInfo(TAG, "<-- FAILED ${request.url}: $e")
            throw e
        }
        val tookMs = (System.nanoTime() - started) / 1_000_000
        val streaming = response.body?.contentType()?.subtype == "event-stream"
        val responseBody = if (streaming) "" else response.peekBody(MAX_BODY).string()
        LogUtils.debugInfo(TAG, "<-- ${response.code} ${request.url} (${tookMs}ms) $responseBody")
        return response
    }

    private companion object {
        const val TAG = "HttpLog"
        const val MAX_BODY = 64L * 1024
    }
}
