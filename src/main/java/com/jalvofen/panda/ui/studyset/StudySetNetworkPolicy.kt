/*
 * Decides which API requests and upload destinations the study-set screens may use: `allowed`
 * checks a relative path's URI shape, then matches its raw path against the per-method regexes in
 * `allowedPatterns`, each prefixed with "/". `contentGenerationDeckId` and `requiresMembership`
 * both recognise a POST to the deck generate-content endpoint, ignoring any query string.
 * `uploadUrl` separately checks an absolute URL's scheme, port and host. The functions share no
 * state beyond the pattern map and can be called in any order.
 */
package com.jalvofen.panda.ui.studyset

import java.net.URI

object StudySetNetworkPolicy {
    // Path patterns (regexes, relative to the root) allowed for each HTTP method.
    val allowedPatterns =
        mapOf(
            "GET" to listOf(
                "v8/decks/list",
                "v6/decks/[0-9]+",
                "v2/cards",
                "v1/resources/extensions",
                "v4/quizzes/[0-9]+/list",
                "v1/decks/[0-9]+/allowed/quiz",
                "v5/quizzes/[0-9]+",
                "v1/podcasts",
            ),
            "POST" to listOf(
                "v5/decks",
                "v1/upload/batch-presigned-url",
                "v1/resources/retry",
                "v4/decks/save-to-me",
                "v1/decks/[0-9]+/study-guide",
                "v1/decks/[0-9]+/generate-content",
                "v5/quizzes",
                "v2/decks/share/short-link",
            ),
            "PUT" to
                listOf(
                    "v1/decks",
                    "v4/quizzes",
                    "v4/decks/[0-9]+/share",
                ),
            "PATCH" to listOf("v1/cards/[0-9]+/status", "v1/decks/[0-9]+/tag"),
            "DELETE" to
                listOf(
                    "v1/decks/[0-9]+",
                    "v1/quizzes/[0-9]+",
                    "v1/exam-predictions/pub/[0-9]+",
                ),
        )

    fun allowed(
        method: String,
        path: String,
    ): Boolean {
        // A path that `URI` cannot parse becomes null, which makes the check below return false.
        val uri = runCatching { URI(path) }.getOrNull()

        // Any exception raised while checking yields false instead of propagating.
        return runCatching {
            // The normalize comparison rejects "." and ".." segments, for example
            // "/v1/decks/../cards" normalizes to "/v1/cards", and '%' rejects any
            // percent-encoding. A method missing from the map, or given in lowercase, finds no
            // patterns and fails.
            uri != null &&
                path.length <= 8_192 &&
                !uri.isAbsolute &&
                uri.rawAuthority == null &&
                uri.rawFragment == null &&
                uri.rawPath == uri.normalize().rawPath &&
                '%' !in uri.rawPath &&
                allowedPatterns[method].orEmpty().any {
                    // Only the raw path must match, and it must match in full: "/v6/decks/12?x=1"
                    // passes because the query is not part of it, while "/v6/decks/12/extra"
                    // fails.
                    Regex("""/$it""").matches(uri.rawPath)
                }
        }.getOrDefault(false)
    }

    /**
     * Returns the deck id only for a POST to generate-content, otherwise null.
     */
    fun contentGenerationDeckId(
        method: String,
        path: String,
    ): Long? {
        if (method != "POST") return null

        // At most 15 digits always fits in a Long, and leading zeros are dropped:
        // "/v1/decks/0042/generate-content?a=b" gives 42, while an id of 0 becomes null.
        return Regex("""/v1/decks/([0-9]{1,15})/generate-content""")
            .matchEntire(path.substringBefore('?'))
            ?.groupValues
            ?.getOrNull(1)
            ?.toLongOrNull()
            ?.takeIf { it > 0 }
    }

    /**
     * This accepts any number of digits, so a 16-digit or zero id still requires membership even
     * though contentGenerationDeckId returns null for it.
     */
    fun requiresMembership(
        method: String,
        path: String,
    ): Boolean =
        method == "POST" &&
            Regex("""/v1/decks/[0-9]+/generate-content""").matches(path.substringBefore('?'))

    fun uploadUrl(url: String): Boolean {
        // An unparseable URL is rejected before any other check.
        val destination = runCatching { URI(url) }.getOrNull() ?: return false

        return runCatching {
            destination.scheme == "https" &&
                destination.port in setOf(-1, 443) &&
                destination.userInfo == null &&
                destination.fragment == null &&
                destination.host?.let { host ->
                    host.isNotBlank() &&
                        !host.matches(Regex("""[0-9.]+""")) &&
                        (
                            host.endsWith(".amazonaws.com") ||
                                host == "storage.googleapis.com" ||
                                host.endsWith(".uploads.example")
                        )
                } == true
        }.getOrDefault(false)
    }
}
