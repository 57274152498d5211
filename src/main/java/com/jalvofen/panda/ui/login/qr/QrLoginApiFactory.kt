/*
 * Builds the Retrofit client for QR login: a lazily created default instance uses a shared OkHttp
 * setup without cache or redirects, and create lets callers supply their own base URL and client.
 */
package com.jalvofen.panda.ui.login.qr

import com.jalvofen.panda.app.network.DoHDnsProvider
import com.jalvofen.panda.app.network.V9HeaderInterceptor
import com.jalvofen.panda.app.util.AppUrlConfig
import java.util.concurrent.TimeUnit
import kotlin.text.trimEnd
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object QrLoginApiFactory {
    /**
     * Renaming the JVM getter avoids a clash with the public getApi method.
     */
    @get:JvmName("apiValue")
    private val api by lazy { createDefaultApi() }

    /**
     * The first call builds the client and API; later calls return the same instance.
     */
    fun getApi(): QrLoginApi = api

    private fun createDefaultApi(): QrLoginApi {
        val client = OkHttpClient.Builder()
            .cache(null)
            .followRedirects(false)
            .followSslRedirects(false)
            .addInterceptor(V9HeaderInterceptor())
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .callTimeout(20, TimeUnit.SECONDS)
            .apply {
                // A custom DNS is set only when the provider returns one; otherwise OkHttp keeps
                // its default resolver.
                DoHDnsProvider.getDns()?.let { dns(it) }
            }
            .build()
        return create(AppUrlConfig.PURCHASE_INFO_API_URL, client)
    }

    fun create(baseUrl: String, client: OkHttpClient): QrLoginApi {
        return Retrofit.Builder()
            .baseUrl(baseUrl.trimEnd('/') + "/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(QrLoginApi::class.java)
    }
}
