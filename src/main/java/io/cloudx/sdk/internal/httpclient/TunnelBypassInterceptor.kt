/*
 * Adds a bypass-tunnel-reminder header to requests whose host is loca.lt, localtunnel.me or any
 * subdomain of them. All other requests pass through unchanged.
 */
package io.cloudx.sdk.internal.httpclient

import okhttp3.Interceptor
import okhttp3.Response

class TunnelBypassInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Lowercased so that the domain match ignores case.
        val host = request.url.host.lowercase()
        return if (
            host.endsWith(".loca.lt") ||
            host == "loca.lt" ||
            host.endsWith(".localtunnel.me") ||
            host == "localtunnel.me"
        ) {
            chain.proceed(
                request.newBuilder()
                    .header("bypass-tunnel-reminder", "1")
                    .build()
            )
        } else {
            chain.proceed(request)
        }
    }
}
