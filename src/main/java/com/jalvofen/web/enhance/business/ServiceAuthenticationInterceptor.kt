/*
 * Adds authorization to OkHttp requests whose URL passes matches, and retries once when the
 * response counts as unauthorized. The identity is taken from a BusinessHttpIdentity request tag,
 * else from the identity supplier. A tagged identity is checked even on non-matching URLs. Every
 * check throws BusinessHttpAuthException when current() is false. authorize receives false on the
 * first attempt and true on the retry.
 */
package com.jalvofen.web.enhance.business

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class ServiceAuthenticationInterceptor(
    private val matches: (HttpUrl) -> Boolean,
    private val identity: () -> BusinessHttpIdentity,
    private val authorize: (Request, BusinessHttpIdentity, Boolean) -> Request,
    private val unauthorized: (Response) -> Boolean = { it.code == 401 },
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        originalRequest.tag(BusinessHttpIdentity::class.java)?.let(::ensureSessionActive)
        if (!matches(originalRequest.url)) return chain.proceed(originalRequest)
        val identity = originalRequest.tag(BusinessHttpIdentity::class.java) ?: this.identity()
        ensureSessionActive(identity)
        val firstResponse = chain.proceed(authorize(originalRequest, identity, false))
        if (!unauthorized(firstResponse)) return firstResponse
        // The rejected response is closed before the second proceed so that its body and
        // connection are released.
        firstResponse.close()
        ensureSessionActive(identity)
        return chain.proceed(authorize(originalRequest, identity, true))
    }

    private fun ensureSessionActive(account: BusinessHttpIdentity) {
        if (!account.current()) throw BusinessHttpAuthException("SESSION_EXPIRED")
    }
}
