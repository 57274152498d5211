package com.jalvofen.libbaseimpl.network

import com.jalvofen.libbase.util.LogUtils
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Watches for responses that say the session token is no longer accepted (HTTP 401) and reports
 * them. The response itself is passed on unchanged, so the caller still sees the failure.
 */
class TokenOutInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.code == 401) {
            LogUtils.warnInfo("TokenOut", "token rejected: ${chain.request().url.encodedPath}")
        }
        return response
    }
}
