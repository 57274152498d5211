/*
 * Parses, checks and rewrites H5 URLs for the app's web container. parse turns a string into a
 * ParsedUrl, and effectivePort fills in default ports so isSameOrigin and isTrustedHttpsUrl can
 * compare URLs. The with* methods remove their own query keys and then append fresh values, so
 * calling one again replaces its values instead of duplicating them. paymentResumeUrl and
 * restorableUrl add or remove a "from" marker on the resumable paths, and buildUrl puts each
 * rewritten URL back together.
 */
package com.jalvofen.panda.ui.appweb

import com.jalvofen.panda.app.util.NetEnvironment
import java.net.URLDecoder
import java.util.Locale

/**
 * URL helpers for AppWeb pages: origin checks, trusted hosts and the query
 * parameters the app adds to H5 URLs.
 */
object AppWebUrls {
    /**
     * Query key that withAppContainer sets to APP_CONTAINER_ANDROID on trusted HTTPS URLs.
     */
    const val APP_CONTAINER_PARAM = "app_container"
    const val APP_CONTAINER_ANDROID = "android_app"
    const val APP_PRESENTATION_PARAM = "app_presentation"
    const val APP_BOOTSTRAP_PARAM = "app_bootstrap"

    const val TRUSTED_SITE = "webapp.example"

    const val H5_ORIGIN_DEV = "https://dev.webapp.example"
    const val H5_ORIGIN_PROD = "https://webapp.example"

    // Debug test page, served from a local asset.
    const val DEBUG_TEST_PAGE_PATH = "__app_web_test__/injection.html"
    const val DEBUG_TEST_PAGE_ASSET = "appweb/injection_test.html"

    // Paths whose URL can be resumed after a payment flow.
    val RESUMABLE_PATHS = setOf(
        "/home/ai-humanizer",
        "/home/ai-detector",
        "/home/ai-paraphraser",
        "/home/plagiarism-checker",
    )

    /**
     * The when has no else branch, so a new NetEnvironment constant will not compile until it is
     * mapped to an origin here.
     */
    fun h5Origin(environment: NetEnvironment): String = when (environment) {
        // Only LOCAL uses the dev origin.
        NetEnvironment.LOCAL -> H5_ORIGIN_DEV
        NetEnvironment.RELEASE_TEST, NetEnvironment.RELEASE -> H5_ORIGIN_PROD
    }

    // Groups: 1 scheme, 2 authority, 3 path, 4 query, 5 fragment.
    private val URL_PATTERN = Regex("")

    /**
     * A port of -1 means no explicit port. When authority is null, host is null too.
     */
    data class ParsedUrl(
        val scheme: String,
        val authority: String?,
        val host: String?,
        val port: Int,
        val path: String,
        val query: String?,
        val fragment: String?,
    )

    // IPv6 authority uses ']' as the boundary so colons inside the address are not mistaken for the port separator.
    internal fun parse(url: String?): ParsedUrl? {
        // Null, empty or whitespace-only input returns null before any matching.
        val trimmed = url?.trim().orEmpty()
        if (trimmed.isEmpty()) return null
        val match = URL_PATTERN.matchEntire(trimmed) ?: return null
        // The scheme is lowercased so that scheme comparisons in isSameOrigin and
        // isTrustedHttpsUrl ignore case.
        val scheme = match.groupValues[1].lowercase(Locale.ROOT)
        val authority = match.groups[2]?.value
        val host: String?
        val port: Int
        if (authority == null) {
            host = null
            port = -1
        } else {
            // Any authority that contains a backslash is rejected as unparseable.
            if ('\\' in authority) return null
            // Any user info is dropped at the last '@', so "u@a@host:8080" gives "host:8080".
            val hostPort = authority.substringAfterLast('@')
            val rawHost: String
            val rawPort: String
            if (hostPort.startsWith("[")) {
                // With an authority of "[::1]:8080", rawHost is "[::1]" and rawPort is "8080". A
                // missing ']' makes the whole URL invalid.
                val closingBracket = hostPort.indexOf(']')
                if (closingBracket < 0) return null
                rawHost = hostPort.substring(0, closingBracket + 1)
                rawPort = hostPort.substring(closingBracket + 1).removePrefix(":")
            } else {
                // With "host:8080", the host is the text before the first colon and the port is
                // the text after it.
                rawHost = hostPort.substringBefore(':')
                rawPort = if (':' in hostPort) hostPort.substringAfter(':') else ""
            }
            if (rawPort.isNotEmpty()) {
                // A port that is not numeric, or is outside 0..65535, rejects the URL instead of
                // falling back to -1.
                val parsedPort = rawPort.toIntOrNull() ?: return null
                if (parsedPort !in 0..65535) return null
                port = parsedPort
            } else {
                port = -1
            }
            host = rawHost.lowercase(Locale.ROOT).trimEnd(*CharArray(0)).takeIf { it.isNotEmpty() }
        }
        return ParsedUrl(
            scheme = scheme,
            authority = authority,
            host = host,
            port = port,
            path = match.groupValues[3],
            query = match.groups[4]?.value,
            fragment = match.groups[5]?.value,
        )
    }

    private fun effectivePort(url: ParsedUrl): Int = when {
        url.port != -1 -> url.port
        url.scheme == "https" -> 443
        url.scheme == "http" -> 80
        else -> -1
    }

    /**
     * Both strings must parse and have a host. Scheme, host and effective port must then all be
     * equal.
     */
    fun isSameOrigin(url: String?, origin: String): Boolean {
        val target = parse(url) ?: return false
        val expected = parse(origin) ?: return false
        return target.host != null && expected.host != null &&
            target.scheme == expected.scheme &&
            target.host == expected.host &&
            effectivePort(target) == effectivePort(expected)
    }

    // Accepts the trusted site itself or one of its subdomains only.
    fun isTrustedHost(host: String?): Boolean {
        // "api.webapp.example" is accepted, but "evilwebapp.example" is not, because a subdomain
        // match needs the leading dot.
        val value = host?.lowercase(Locale.ROOT)?.trimEnd(*CharArray(0)) ?: return false
        return value == TRUSTED_SITE || value.endsWith(".$TRUSTED_SITE")
    }

    fun isTrustedHttpsUrl(url: String?): Boolean {
        val target = parse(url) ?: return false
        return target.scheme == "https" && isTrustedHost(target.host)
    }

    fun scheme(url: String?): String? = parse(url)?.scheme

    fun pageUrl(environment: NetEnvironment, path: String): String =
        "${h5Origin(environment)}/${path.trimStart(*CharArray(0))}"

    /**
     * Only the part before '=' is decoded, so "app%5Fcontainer=1" gives "app_container". If
     * decoding throws, the raw key is returned.
     */
    fun decodeParamKey(param: String): String {
        val raw = param.substringBefore('=')
        return runCatching { URLDecoder.decode(raw, "UTF-8") }.getOrDefault(raw)
    }

    private fun queryParams(url: ParsedUrl): List<String> =
        url.query.orEmpty().split(*CharArray(0)).filter { it.isNotEmpty() }

    /**
     * Only trusted HTTPS URLs are changed. Any existing container key, including a percent-encoded
     * one, is removed before the fresh value is appended.
     */
    fun withAppContainer(url: String): String {
        if (!isTrustedHttpsUrl(url)) return url
        val parsed = parse(url) ?: return url
        if (parsed.authority == null) return url
        val params = queryParams(parsed).filterNot {
            decodeParamKey(it) == APP_CONTAINER_PARAM
        } + "$APP_CONTAINER_PARAM=$APP_CONTAINER_ANDROID"
        return buildUrl(parsed, params)
    }

    fun withAppPresentation(
        url: String,
        embeddedInTab: Boolean,
        requiresAppData: Boolean = true,
    ): String {
        // The container parameter is applied first, so the result carries the container,
        // presentation and, when requested, bootstrap keys.
        val container = withAppContainer(url)
        if (!isTrustedHttpsUrl(container)) return container
        val parsed = parse(container) ?: return container
        // Both keys are removed even when requiresAppData is false, so an old bootstrap flag is
        // not carried over.
        val reservedKeys = setOf(APP_PRESENTATION_PARAM, APP_BOOTSTRAP_PARAM)
        val params = queryParams(parsed).filterNot {
            decodeParamKey(it) in reservedKeys
        } + "$APP_PRESENTATION_PARAM=${if (embeddedInTab) "tab" else "page"}" +
            if (requiresAppData) listOf("$APP_BOOTSTRAP_PARAM=1") else emptyList()
        return buildUrl(parsed, params)
    }

    private val THEME_OWNERSHIP_KEYS = setOf("uiTheme", "safeAreaTop", "topInsetOwner")

    fun withAppAppearance(
        url: String,
        darkTheme: Boolean,
        safeAreaTop: Float,
        webOwnsTopInset: Boolean,
    ): String {
        if (!isTrustedHttpsUrl(url)) return url
        val parsed = parse(url) ?: return url
        // The three appearance keys are replaced. A safeAreaTop that is NaN, infinite or negative
        // is written as 0.0.
        val params = queryParams(parsed).filterNot {
            decodeParamKey(it) in THEME_OWNERSHIP_KEYS
        } + "uiTheme=${if (darkTheme) "dark" else "light"}" +
            "safeAreaTop=${if (safeAreaTop.isFinite() && safeAreaTop >= 0f) safeAreaTop else 0f}" +
            "topInsetOwner=${if (webOwnsTopInset) "web" else "native"}"
        return buildUrl(parsed, params)
    }

    /**
     * The web page owns the top inset only for the tutor or writing tab, and only when the URL
     * shares the given origin.
     */
    fun webOwnsTopInset(url: String?, origin: String, tutor: Boolean, writingTab: Boolean): Boolean =
        (tutor || writingTab) && isSameOrigin(url, origin)

    fun isDebugTestPage(url: String?, origin: String): Boolean {
        if (!isSameOrigin(url, origin)) return false
        // The path is compared exactly, including the leading slash, so a query or fragment does
        // not affect the match.
        return parse(url)?.path == "/$DEBUG_TEST_PAGE_PATH"
    }

    fun paymentResumeUrl(currentUrl: String?, origin: String, gainedMembership: Boolean): String? {
        if (!isSameOrigin(currentUrl, origin)) return null
        val parsed = parse(currentUrl) ?: return null
        // Only a same-origin URL whose path is in RESUMABLE_PATHS gets a non-null result.
        if (parsed.path.trimEnd(*CharArray(0)) !in RESUMABLE_PATHS) return null
        // Either replaces any "from" parameter with the resume marker or drops the marker.
        val params = queryParams(parsed)
        // When gainedMembership is true, "?from=x&a=1" becomes "?a=1&from=resumed".
        val updated = if (gainedMembership) {
            params.filterNot { decodeParamKey(it) == "from" } + "from=resumed"
        } else {
            // Only the literal "from=resumed" is removed, and other "from" values are kept.
            params.filterNot { it == "from=resumed" }
        }
        return buildUrl(parsed, updated)
    }

    // Strips the resume marker from resumable same-origin URLs; any other URL is returned unchanged.
    fun restorableUrl(url: String, origin: String): String =
        paymentResumeUrl(url, origin, gainedMembership = false) ?: url

    private fun buildUrl(parsed: ParsedUrl, params: List<String>): String {
        val query = if (params.isEmpty()) "" else params.joinToString("&", prefix = "?")
        val fragment = parsed.fragment?.let { "#$it" }.orEmpty()
        return "${parsed.scheme}://${parsed.authority ?: ""}${parsed.path}$query$fragment"
    }
}
