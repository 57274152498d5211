package io.cloudx.sdk.internal.httpclient

import android.content.Context
import io.cloudx.sdk.internal.util.ContextSingleton
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * Singleton holder for shared [OkHttpClient] instances.
 *
 * Provides two client variants:
 * - [instance] — standard client
 * - [gzipInstance] — client with [GzipRequestInterceptor], built on top of [instance]
 */
internal object CloudXHttpClient {

    /**
     * OkHttp's own retry on connection failure is turned off below, so a failed attempt reaches
     * the caller instead of being silently replayed.
     */
    private fun createClient(context: Context) = OkHttpClient.Builder()
        .addInterceptor(UserAgentInterceptor(UserAgentProvider.instance(context)))
        .addInterceptor(createLoggingInterceptor())
        .eventListenerFactory(MetricsEventListener.factory())
        .run {
            connectTimeout(15, TimeUnit.SECONDS)
            readTimeout(30, TimeUnit.SECONDS)
            writeTimeout(30, TimeUnit.SECONDS)
            // callTimeout caps the whole call, so a 15 s connect followed by a 30 s read still
            // ends at 30 s total.
            callTimeout(30, TimeUnit.SECONDS)
        }
        .retryOnConnectionFailure(false)
        .build()

    /**
     * Creates a gzip-enabled [OkHttpClient] from the standard client.
     *
     * Adds [GzipRequestInterceptor] on **network level**.
     */
    private fun createGzipClient(context: Context): OkHttpClient {
        // Building from the standard client shares its pool and dispatcher and keeps its user
        // agent, logging and metrics interceptors.
        val base = instance(context)
        return base.newBuilder()
            .addNetworkInterceptor(GzipRequestInterceptor())
            .build()
    }

    private val clientSingleton = ContextSingleton(::createClient)
    private val gzipClientSingleton = ContextSingleton(::createGzipClient)

    /** Standard client — no gzip compression. */
    fun instance(context: Context): OkHttpClient = clientSingleton.get(context)

    /** Client with [GzipRequestInterceptor]. */
    fun gzipInstance(context: Context): OkHttpClient = gzipClientSingleton.get(context)
}
