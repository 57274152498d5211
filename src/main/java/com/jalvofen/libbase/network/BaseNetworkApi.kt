package com.jalvofen.libbase.network

import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * Builds Retrofit services. The subclass configures the two OkHttp clients and the Retrofit
 * builder through the three hooks; each client is built once, on first use.
 */
abstract class BaseNetworkApi {

    /** The client of [getApi]. */
    val okHttpClient: OkHttpClient by lazy { setHttpClientBuilder(OkHttpClient.Builder()).build() }

    /** The client of [getEncryptApi]. */
    val encryptOkHttpClient: OkHttpClient by lazy {
        setEncryptHttpClientBuilder(OkHttpClient.Builder()).build()
    }

    abstract fun setHttpClientBuilder(builder: OkHttpClient.Builder): OkHttpClient.Builder

    abstract fun setEncryptHttpClientBuilder(builder: OkHttpClient.Builder): OkHttpClient.Builder

    abstract fun setRetrofitBuilder(builder: Retrofit.Builder): Retrofit.Builder

    fun <T> getApi(serviceClass: Class<T>, baseUrl: String): T = create(serviceClass, baseUrl, okHttpClient)

    fun <T> getEncryptApi(serviceClass: Class<T>, baseUrl: String): T =
        create(serviceClass, baseUrl, encryptOkHttpClient)

    private fun <T> create(serviceClass: Class<T>, baseUrl: String, client: OkHttpClient): T =
        setRetrofitBuilder(Retrofit.Builder().baseUrl(baseUrl).client(client)).build().create(serviceClass)
}
