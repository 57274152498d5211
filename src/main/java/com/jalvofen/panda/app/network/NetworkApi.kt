/*
 * Supplies the app's main network setup through one lazily created NetworkApi, whose overrides
 * fill in the builders that BaseNetworkApi passes to them. Both OkHttp hooks share one persistent
 * cookie jar and turn off the response cache. Both also use 30-second timeouts and take a DNS from
 * DoHDnsProvider when it returns one. They differ only in their interceptors.
 */
package com.jalvofen.panda.app.network

import ai.fennevan.bugtags.Bugtags
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.google.gson.GsonBuilder
import com.jalvofen.libbase.network.BaseNetworkApi
import com.jalvofen.libbase.network.interceptor.logging.LogInterceptor
import com.jalvofen.libbaseimpl.network.TokenOutInterceptor
import com.jalvofen.panda.app.App
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class NetworkApi : BaseNetworkApi() {
    companion object {
        val INSTANCE: NetworkApi
            get() = instanceLazy.value

        /**
         * In SYNCHRONIZED mode, concurrent first reads of INSTANCE still create exactly one
         * NetworkApi.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            createInstance()
        }

        private fun createInstance(): NetworkApi = NetworkApi()

        /**
         * Cookies persist in the SharedPreferences of App.instance, so the application object must
         * be set before the jar is first read.
         */
        private fun createCookieJar() = PersistentCookieJar(
            SetCookieCache(),
            SharedPrefsCookiePersistor(App.instance)
        )
    }

    /**
     * The jar is built on first read, and the purchase-info client reads this same jar, so it
     * shares cookies with these clients.
     */
    private val cookieJarLazy = lazy { createCookieJar() }
    val cookieJar: PersistentCookieJar get() = cookieJarLazy.value

    /**
     * Interceptors run in the order they are added, so SignInterceptor gets the request only after
     * the header, token and log interceptors pass it on; a null DNS leaves OkHttp's default
     * resolver in place.
     */
    override fun setEncryptHttpClientBuilder(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        builder
            .cache(null)
            .cookieJar(cookieJar)
            .addInterceptor(HeadInterceptor()) // 添加App中的Http header拦截器
            .addInterceptor(TokenOutInterceptor()) // 添加token拦截器
            .addInterceptor(LogInterceptor()) // 添加log日志打印
            .addInterceptor(SignInterceptor()) // 签名业务
            .addInterceptor(Bugtags.okHttpInterceptor())
            .connectTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .writeTimeout(30L, TimeUnit.SECONDS)
            .also { builder ->
                DoHDnsProvider.getDns()?.let { builder.dns(it) }
            }
        return builder
    }

    /**
     * Unlike the encrypt variant, this chain has no SignInterceptor; the business interceptors go
     * through AppBusinessNetwork wrappers, with authentication placed after the token and V9
     * header steps.
     */
    override fun setHttpClientBuilder(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        builder
            .cache(null)
            .cookieJar(cookieJar)
            .addInterceptor(AppBusinessNetwork.legacy(HeadInterceptor(), true))
            .addInterceptor(AppBusinessNetwork.legacy(TokenOutInterceptor()))
            .addInterceptor(AppBusinessNetwork.legacy(V9HeaderInterceptor(), true))
            .addInterceptor(AppBusinessNetwork.authentication)
            .addInterceptor(AppBusinessNetwork.logging(LogInterceptor()))
            .addInterceptor(Bugtags.okHttpInterceptor())
            .connectTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .writeTimeout(30L, TimeUnit.SECONDS)
            .also { builder ->
                DoHDnsProvider.getDns()?.let { builder.dns(it) }
            }
        return builder
    }

    override fun setRetrofitBuilder(builder: Retrofit.Builder): Retrofit.Builder {
        val gson =
            GsonBuilder()
                .create()
        builder.addConverterFactory(GsonConverterFactory.create(gson))
        return builder
    }
}
