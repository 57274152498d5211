package com.jalvofen.panda.app.util

/**
 * Server environment of a build: LOCAL (test servers), RELEASE_TEST (gray servers) or RELEASE.
 */
enum class NetEnvironment {
    LOCAL,
    RELEASE_TEST,
    RELEASE;

    companion object {
        /**
         * Setting for runs and tests: the Java system property `panda.<server>.url` (or else the
         * environment variable `PANDA_<SERVER>_URL`) for server "api", "purchase" or
         * "flashcards", e.g. `-Dpanda.api.url=http://127.0.0.1:8080`. When set, AppUrlConfig's
         * BASE_API_URL, PURCHASE_INFO_API_URL or FLASHCARDS_API_URL is that address, whatever the
         * environment; unset, AppUrlConfig keeps its own host. Each server needs its own address
         * (port), since the app tells them apart by origin. Read once, when AppUrlConfig is first
         * used.
         */
        fun localServerUrl(server: String): String? =
            (System.getProperty("panda.$server.url") ?: System.getenv("PANDA_${server.uppercase()}_URL"))
                ?.trim()?.trimEnd('/')?.takeIf { it.isNotEmpty() }
    }
}
