package com.jalvofen.panda.app.network

import com.jalvofen.panda.app.util.AppUrlConfig
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * OkHttp clients for the streamed (line by line) solve and tutor answers, which can take minutes:
 * the legacy client carries the common headers and the signature, the V9 client the V9 headers.
 */
object SolveStreamHelper {
    @get:JvmName("okHttpClientValue")
    private val okHttpClient: OkHttpClient by lazy {
        streamClient().addInterceptor(HeadInterceptor()).addInterceptor(SignInterceptor()).build()
    }

    @get:JvmName("v9OkHttpClientValue")
    val v9OkHttpClient: OkHttpClient by lazy {
        streamClient().addInterceptor(V9HeaderInterceptor()).build()
    }

    fun getOkHttpClient(): OkHttpClient = okHttpClient

    fun getV9OkHttpClient(): OkHttpClient = v9OkHttpClient

    private fun streamClient(): OkHttpClient.Builder = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(180, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .apply { DoHDnsProvider.getDns()?.let { dns(it) } }

    /**
     * Opens a connection to the API host ahead of a solve (DNS, TLS), so the stream that follows
     * starts sooner; the answer itself is ignored.
     */
    fun preRequestHost() {
        val request = Request.Builder().url(AppUrlConfig.BASE_API_URL).head().build()
        v9OkHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = Unit
            override fun onResponse(call: Call, response: Response) = response.close()
        })
    }
}
