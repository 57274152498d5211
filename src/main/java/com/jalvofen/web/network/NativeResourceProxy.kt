/*
 * Fetches static subresources such as scripts, styles, images and fonts over HTTPS for a
 * non-main-frame GET, and returns null for any request it declines. resolveAllowedUrl vets the
 * request against the configured origins, path prefixes and file extensions. intercept then
 * forwards a few headers, runs the call on a locked-down client and checks the status and MIME
 * type. Each call in flight is tracked under lock, together with its body stream once one is
 * handed out. cancelForNavigation and close cancel every tracked call and bump a generation
 * counter so that late finishers are discarded; close also disposes the proxy permanently.
 */
package com.jalvofen.web.network

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import java.io.Closeable
import java.io.FilterInputStream
import java.io.IOException
import java.io.InputStream
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.Authenticator
import okhttp3.Call
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class NativeResourceProxy(
    private val config: NativeNetworkConfig,
    client: OkHttpClient,
) : Closeable {
    constructor(config: NativeNetworkConfig = NativeNetworkConfig()) : this(config, OkHttpClient())

    /**
     * Built from the given client, but redirects are not followed, so a 3xx response fails the 2xx
     * check instead of leaving the allowed origin. Cookies, auth challenges and caching are turned
     * off.
     */
    private val client = client.newBuilder()
        .followRedirects(false)
        .followSslRedirects(false)
        .cookieJar(CookieJar.NO_COOKIES)
        .authenticator(Authenticator.NONE)
        .proxyAuthenticator(Authenticator.NONE)
        .cache(null)
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .callTimeout(15, TimeUnit.SECONDS)
        .build()
    /**
     * Entries that do not parse, or that are not bare https origins with path "/" and no user
     * info, query or fragment, are silently dropped. An entry with a path such as /app is dropped.
     */
    private val normalizedOrigins = config.allowedOrigins.mapNotNull { raw ->
        raw.toHttpUrlOrNull()
            ?.takeIf {
                it.scheme == "https" &&
                    it.username.isEmpty() &&
                    it.password.isEmpty() &&
                    it.encodedPath == "/" &&
                    it.query == null &&
                    it.fragment == null
            }
            ?.let(::originOf)
    }.toSet()
    /**
     * Prefixes must begin and end with a slash, so "/static/" matches "/static/a.js" but not
     * "/staticx.js". "/" itself is dropped, as is any prefix containing "..", "%", a backslash or
     * "//".
     */
    private val normalizedPathPrefixes = config.allowedPathPrefixes
        .filter { prefix ->
            prefix.startsWith('/') &&
                prefix.endsWith('/') &&
                prefix != "/" &&
                ".." !in prefix &&
                '%' !in prefix &&
                '\\' !in prefix &&
                "//" !in prefix
        }
        .toSet()
    private val lock = Any()
    /**
     * Maps each call in flight to its body stream, which is null until handed out. The map's size
     * enforces MAX_ACTIVE_REQUESTS.
     */
    private val activeCalls = linkedMapOf<Call, InputStream?>()
    private var generation: Long = 0
    private var disposed = false

    fun intercept(request: NativeResourceRequest): NativeResourceResponse? {
        val url = resolveAllowedUrl(request) ?: return null
        val builder = Request.Builder().url(url).get()
        try {
            // Only FORWARDED_HEADERS are copied, and header() replaces earlier values, so for a
            // repeated name the last one wins. An invalid name or value makes the builder throw,
            // and the request is declined.
            request.headers.forEach { (name, value) ->
                if (name.lowercase(Locale.ROOT) in FORWARDED_HEADERS) {
                    builder.header(name, value)
                }
            }
        } catch (error: IllegalArgumentException) {
            return null
        }

        val call = client.newCall(builder.build())
        val callGeneration: Long
        // The call is registered before it executes so that cancelAll can cancel it while it
        // blocks. The generation snapshot reveals any cancelAll that runs meanwhile.
        synchronized(lock) {
            if (disposed || activeCalls.size >= MAX_ACTIVE_REQUESTS) return null
            activeCalls[call] = null
            callGeneration = generation
        }

        var response: Response? = null
        return try {
            response = FirebasePerfOkHttpClient.execute(call)
            val body = response.body
            val mediaType = body?.contentType()
            val mimeType = mediaType?.let { "${it.type}/${it.subtype}" }
            // Content-Type parameters are dropped before matching, so "text/css; charset=utf-8" is
            // checked as "text/css".
            if (
                response.code !in 200..299 ||
                body == null ||
                mimeType == null ||
                mimeType !in STATIC_MIME_TYPES
            ) {
                response.close()
                synchronized(lock) { activeCalls.remove(call) }
                null
            } else {
                // From here the stream owns the response, and closing it removes the call from
                // activeCalls.
                val stream = ResponseStream(response) { releaseCall(call) }
                val active = synchronized(lock) {
                    // This rechecks for a cancelAll that ran while the call executed. That
                    // cancelAll already cleared the entry, so storing the stream now would leave
                    // it untracked.
                    if (disposed || generation != callGeneration || call.isCanceled()) {
                        false
                    } else {
                        activeCalls[call] = stream
                        true
                    }
                }
                if (!active) {
                    stream.close()
                    null
                } else {
                    NativeResourceResponse(
                        mimeType = mimeType,
                        encoding = mediaType?.charset()?.name(),
                        statusCode = response.code,
                        reasonPhrase = response.message.ifBlank { "OK" },
                        headers = response.headers.toMultimap().filterKeys {
                            it.lowercase(Locale.ROOT) !in REMOVED_RESPONSE_HEADERS
                        }.mapValues { it.value.joinToString(", ") },
                        body = stream,
                    )
                }
            }
        } catch (error: IOException) {
            // response is still null when execute itself threw, for example after a cancel.
            response?.close()
            synchronized(lock) { activeCalls.remove(call) }
            null
        }
    }

    fun resolveAllowedUrl(request: NativeResourceRequest): HttpUrl? {
        // A request is declined when the proxy is disabled, when it is not a GET or is a main
        // frame, when its raw URL has control characters, spaces or backslashes, or when it
        // carries credential, cookie or range headers.
        if (!config.enabled ||
            request.method != "GET" ||
            request.isMainFrame ||
            request.url.any { it <= ' ' || it == '\\' } ||
            request.headers.any { (name) -> name.lowercase(Locale.ROOT) in SENSITIVE_HEADERS }
        ) {
            return null
        }
        val url = request.url.toHttpUrlOrNull()
            ?.takeIf {
                it.scheme == "https" &&
                    it.username.isEmpty() &&
                    it.password.isEmpty() &&
                    it.query == null &&
                    it.fragment == null &&
                    originOf(it) in normalizedOrigins &&
                    '%' !in it.encodedPath &&
                    normalizedPathPrefixes.any(it.encodedPath::startsWith)
            }
            ?: return null
        // The extension of the last segment decides: "/static/app.JS" yields "js" and passes. A
        // path ending in "/" has an empty last segment and is declined.
        return url.takeIf {
            it.pathSegments.last().substringAfterLast('.', "").lowercase(Locale.ROOT) in
                STATIC_EXTENSIONS
        }
    }

    fun cancelForNavigation() {
        cancelAll(dispose = false)
    }

    override fun close() {
        cancelAll(dispose = true)
    }

    private fun cancelAll(dispose: Boolean) {
        val active: List<Pair<Call, InputStream?>>
        synchronized(lock) {
            // Once disposed, the proxy stays disposed; a navigation cancel only bumps the
            // generation.
            disposed = disposed || dispose
            generation += 1
            // The snapshot is taken and cleared under the lock, while cancel and close run outside
            // it. A releaseCall triggered by those closes then finds nothing to remove.
            active = activeCalls.toList()
            activeCalls.clear()
        }
        active.forEach { (call, stream) ->
            call.cancel()
            try {
                stream?.close()
            } catch (error: IOException) {
                // Best-effort close; failures are ignored.
            }
        }
        // Pooled connections are evicted only on close, not on navigation.
        if (dispose) client.connectionPool.evictAll()
    }

    private fun releaseCall(call: Call) {
        synchronized(lock) { activeCalls.remove(call) }
    }

    /**
     * Keeps scheme, host and port and resets the path to "/". HttpUrl omits a default port, so an
     * origin written with ":443" compares equal to one without it.
     */
    private fun originOf(url: HttpUrl): String =
        url.newBuilder().encodedPath("/").query(null).fragment(null).build().toString()

    private class ResponseStream(
        private val response: Response,
        private val onReleased: () -> Unit,
    ) : FilterInputStream(requireNotNull(response.body).byteStream()) {
        // Makes close idempotent, so response.close and onReleased run once even when end of
        // stream, an error and the caller all close the stream.
        private val closed = AtomicBoolean(false)

        // Reaching end of stream or hitting an I/O error closes the stream eagerly. This frees the
        // call's slot without waiting for the caller.
        override fun read(): Int {
            if (closed.get()) throw IOException("Resource stream is closed")
            return try {
                super.read().also { if (it == -1) close() }
            } catch (error: IOException) {
                close()
                throw error
            }
        }

        override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
            if (closed.get()) throw IOException("Resource stream is closed")
            return try {
                super.read(buffer, offset, length).also { if (it == -1) close() }
            } catch (error: IOException) {
                close()
                throw error
            }
        }

        override fun close() {
            if (closed.compareAndSet(false, true)) {
                try {
                    response.close()
                } finally {
                    onReleased()
                }
            }
        }
    }

    companion object {
        /**
         * Once this many calls are tracked, intercept declines new requests until some are
         * released.
         */
        private const val MAX_ACTIVE_REQUESTS = 16
        private val SENSITIVE_HEADERS = setOf(
            "authorization",
            "proxy-authorization",
            "cookie",
            "range",
            "if-range",
            "x-api-key",
            "x-auth-token",
        )
        private val FORWARDED_HEADERS = setOf("accept", "accept-language", "user-agent", "origin")
        private val REMOVED_RESPONSE_HEADERS = setOf(
            "set-cookie",
            "set-cookie2",
            "connection",
            "transfer-encoding",
        )
        private val STATIC_EXTENSIONS = setOf(
            "js", "mjs", "css", "png", "jpg", "jpeg", "gif", "webp", "avif", "svg",
            "ico", "woff", "woff2", "ttf", "otf",
        )
        private val STATIC_MIME_TYPES = setOf(
            "application/javascript",
            "text/javascript",
            "application/x-javascript",
            "text/css",
            "image/png",
            "image/jpeg",
            "image/gif",
            "image/webp",
            "image/avif",
            "image/svg+xml",
            "image/x-icon",
            "image/vnd.microsoft.icon",
            "font/woff",
            "font/woff2",
            "font/ttf",
            "font/otf",
            "application/font-woff",
            "application/vnd.ms-fontobject",
        )
    }
}
