/*
 * Provides a single PurchaseInfoApiService, built with Retrofit against the purchase-info base
 * URL. Both the service and its OkHttpClient are SYNCHRONIZED lazies, so concurrent first callers
 * share one instance. The client reuses NetworkApi's cookie jar, so building it also creates
 * NetworkApi.INSTANCE. It copies that class's timeouts and DNS choice but has its own shorter
 * interceptor chain.
 */
@file:JvmName("PurchaseInfoApiServiceKt")

package com.jalvofen.panda.app.network

import ai.fennevan.bugtags.Bugtags
import com.google.gson.GsonBuilder
import com.jalvofen.libbase.network.interceptor.logging.LogInterceptor
import com.jalvofen.libbaseimpl.network.TokenOutInterceptor
import com.jalvofen.panda.app.util.AppUrlConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

fun getPurchaseInfoApiService(): PurchaseInfoApiService = purchaseInfoApiServiceLazy.value

private val purchaseInfoApiServiceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    createPurchaseInfoApiService()
}

private fun createPurchaseInfoApiService(): PurchaseInfoApiService {
    return Retrofit.Builder()
        .baseUrl(AppUrlConfig.PURCHASE_INFO_API_URL.appendSlash())
        .client(getOkHttpClient())
        .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
        .build()
        .create(PurchaseInfoApiService::class.java)
}

private val okHttpClientLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    createOkHttpClient()
}

private fun createOkHttpClient(): OkHttpClient = OkHttpClient.Builder()
    .cache(null)
    .cookieJar(NetworkApi.INSTANCE.cookieJar)
    .addInterceptor(V9HeaderInterceptor())
    .addInterceptor(TokenOutInterceptor())
    .addInterceptor(LogInterceptor())
    .addInterceptor(Bugtags.okHttpInterceptor())
    .connectTimeout(30L, TimeUnit.SECONDS)
    .readTimeout(30L, TimeUnit.SECONDS)
    .writeTimeout(30L, TimeUnit.SECONDS)
    .apply {
        DoHDnsProvider.getDns()?.let { dns(it) }
    }
    .build()

private fun getOkHttpClient(): OkHttpClient = okHttpClientLazy.value

/**
 * Retrofit rejects a base URL that does not end in a slash; "x/api" becomes "x/api/", and "x/api/"
 * is returned as is.
 */
private fun String.appendSlash(): String =
    if (endsWith("/")) this else "$this/"
