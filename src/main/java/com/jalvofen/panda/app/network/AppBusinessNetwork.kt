/*
 * Builds one shared OkHttp client and the interceptors that split traffic between learning-service
 * URLs (as judged by LearningServicePolicy) and all other requests. legacy and logging wrap an
 * existing interceptor so that it runs only for untagged requests to other URLs, while the rest
 * either pass through untouched or are timed and logged. authentication hands four functions to
 * ServiceAuthenticationInterceptor: URL matching, identity lookup, header attachment and
 * unauthorized detection. Header attachment checks the session, blocks for an ID token, checks the
 * session again, then adds a bearer token and per-service headers.
 */
package com.jalvofen.panda.app.network

import com.google.gson.JsonParser
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.auth.AppAccountSession
import com.jalvofen.panda.app.auth.FirebaseIdTokenProvider
import com.jalvofen.panda.app.auth.IdTokenResult
import com.jalvofen.panda.app.util.AppUrlConfig
import com.jalvofen.panda.app.util.LanguageUtil
import com.jalvofen.web.enhance.business.BusinessHttpAuthException
import com.jalvofen.web.enhance.business.BusinessHttpIdentity
import com.jalvofen.web.enhance.business.ServiceAuthenticationInterceptor
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

internal object AppBusinessNetwork {
    /**
     * The default lazy mode is synchronized, so createClient runs at most once, on the first read
     * of client, even when threads race.
     */
    private val clientLazy = lazy(::createClient)

    val client: OkHttpClient get() = clientLazy.value

    /**
     * For example, an untagged request to an unrelated host runs interceptor, and a tagged request
     * to the base API origin runs it only when headersForWeb is true; a learning-service URL never
     * runs it.
     */
    fun legacy(
        interceptor: Interceptor,
        headersForWeb: Boolean = false
    ): Interceptor = Interceptor { chain ->
        val original = chain.request()
        // Tagged business requests and learning-service URLs bypass the legacy interceptor,
        // except tagged requests to the base API host when web headers are wanted.
        if ((original.tag(BusinessHttpIdentity::class.java) == null ||
                (headersForWeb && isSameOrigin(original.url, AppUrlConfig.BASE_API_URL.toHttpUrl()))) &&
            !firebaseService(original.url)
        ) {
            interceptor.intercept(chain)
        } else {
            chain.proceed(chain.request())
        }
    }

    /**
     * Untagged requests to other URLs go through legacy; the rest are logged with method, status
     * and elapsed time, and the URL is not logged.
     */
    fun logging(legacy: Interceptor): Interceptor = Interceptor { chain ->
        val request = chain.request()
        if (request.tag(BusinessHttpIdentity::class.java) == null &&
            !firebaseService(request.url)
        ) {
            legacy.intercept(chain)
        } else {
            // nanoTime is monotonic, and dividing by 1_000_000 gives milliseconds, e.g.
            // 250_000_000 ns logs as 250.
            val started = System.nanoTime()
            try {
                chain.proceed(chain.request()).also { response ->
                    LogUtils.debugInfo(
                        "BusinessHttp",
                        "${chain.request().method} http=${response.code} " +
                            "elapsedMs=${(System.nanoTime() - started) / 1_000_000}"
                    )
                }
            } catch (error: IOException) {
                LogUtils.debugInfo(
                    "BusinessHttp",
                    "${chain.request().method} failed=${error.javaClass.simpleName}"
                )
                // Rethrown so the caller still sees the failure after it is logged.
                throw error
            }
        }
    }

    /**
     * The constructor receives, in this order, the URL matcher, the identity source, the header
     * attacher and the unauthorized check.
     */
    val authentication = ServiceAuthenticationInterceptor(
        ::firebaseService,
        ::currentIdentity,
        ::authorizeRequest,
        ::isUnauthorized
    )

    private fun currentIdentity(): BusinessHttpIdentity {
        // Having no signed-in uid fails the request before any token is fetched.
        val uid = AppAccountSession.currentUid() ?: throw BusinessHttpAuthException("NOT_LOGGED_IN")
        // The lambda compares the live session with the uid captured here, so a later account
        // switch makes current() return false.
        return BusinessHttpIdentity(uid) { AppAccountSession.isCurrentUser(uid) }
    }

    private fun authorizeRequest(
        request: Request,
        identity: BusinessHttpIdentity,
        forceRefresh: Boolean
    ): Request = attachAuthHeaders(
        request,
        identity.uid,
        identity.current,
        forceRefresh
    )

    // The flashcards API may also report an expired session as code 401 inside a JSON body.
    private fun isUnauthorized(response: Response) =
        response.code == 401 ||
            isFlashcardsUrl(response.request.url) &&
            response.header("Content-Type").orEmpty().contains("json") &&
            runCatching {
                // Because && binds tighter than ||, a plain 401 status is enough on its own.
                // peekBody copies at most 64 KiB and leaves the body unconsumed for later readers,
                // while bad JSON, a non-object body or a non-integer code yields false, and a
                // missing code compares as null.
                JsonParser.parseString(response.peekBody(64 * 1024L).string())
                    .asJsonObject
                    .get("code")
                    ?.asInt == 401
            }.getOrDefault(false)

    /**
     * Derived from the shared client's builder, so it keeps that client's settings apart from
     * redirects, cookies and read timeout.
     */
    private fun createClient() = NetworkApi.INSTANCE.okHttpClient
        .newBuilder()
        .followRedirects(false)
        .followSslRedirects(false)
        .cookieJar(CookieJar.NO_COOKIES)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    private fun attachAuthHeaders(
        request: Request,
        uid: String,
        current: () -> Boolean,
        forceRefresh: Boolean
    ): Request {
        if (!current()) throw BusinessHttpAuthException("SESSION_EXPIRED")
        // runBlocking holds the calling thread until the token arrives, and any result other than
        // Success becomes AUTH_UNAVAILABLE.
        val token = runBlocking {
            FirebaseIdTokenProvider.getIdToken(uid, forceRefresh)
        } as? IdTokenResult.Success ?: throw BusinessHttpAuthException("AUTH_UNAVAILABLE")
        // Checked again because the user may have changed while the token was being fetched.
        if (!current()) throw BusinessHttpAuthException("SESSION_EXPIRED")
        return request.newBuilder()
            .header("Authorization", "Bearer ${token.token}")
            .apply {
                // header() replaces any existing value with the same name, so these service
                // headers override the caller's.
                learningServicePolicy().headers(
                    request.url,
                    uid,
                    "3.0.8",
                    LanguageUtil.getLanguage()
                ).forEach { (key, value) -> header(key, value) }
            }
            .build()
    }

    /**
     * A new policy is built on each call, so it always reads the current AppUrlConfig values.
     */
    private fun firebaseService(url: HttpUrl) = learningServicePolicy().matches(url)

    private fun isFlashcardsUrl(url: HttpUrl) = learningServicePolicy().flashcards(url)

    private fun learningServicePolicy() = LearningServicePolicy(
        AppUrlConfig.PURCHASE_INFO_API_URL,
        AppUrlConfig.FLASHCARDS_API_URL,
        if (AppUrlConfig.FLASHCARDS_API_URL == "https://dev-flashcards-api.example/") "test" else "prod"
    )

    /**
     * Only scheme, host and port are compared, and the path is ignored.
     */
    private fun isSameOrigin(url: HttpUrl, other: HttpUrl) =
        url.scheme == other.scheme && url.host == other.host && url.port == other.port
}
