/*
 * Lazily builds the QonversionSyncApi against BASE_API_URL with its own bare OkHttpClient, so none
 * of NetworkApi's cookies, interceptors or headers apply, and callers must pass authorization
 * themselves.
 */
@file:JvmName("QonversionSyncApiKt")

package com.jalvofen.panda.app.network

import com.google.gson.Gson
import com.jalvofen.panda.app.util.AppUrlConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

fun getQonversionSyncApi(): QonversionSyncApi = qonversionSyncApiLazy.value

private val qonversionSyncApiLazy = lazy {
    createQonversionSyncApi()
}

private fun createQonversionSyncApi(): QonversionSyncApi {
    // Every trailing slash is stripped and then one is added, so "x//" and "x" both become "x/",
    // as Retrofit's baseUrl requires.
    val baseUrl = AppUrlConfig.BASE_API_URL.trimEnd('/').plus("/")
    // callTimeout caps the whole call at 120 seconds, which sits above the 90-second read limit.
    return Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(
            OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .callTimeout(120, TimeUnit.SECONDS)
                .apply { DoHDnsProvider.getDns()?.let { dns(it) } }
                .build()
        )
        .addConverterFactory(GsonConverterFactory.create(Gson()))
        .build()
        .create(QonversionSyncApi::class.java)
}
