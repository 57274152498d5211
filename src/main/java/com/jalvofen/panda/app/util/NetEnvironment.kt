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
         * Setting for runs and tests: the Java system property `panda.<server>.url` for server
         * "api", "purchase" or "flashcards" (else `panda.backend.url` for all three; else the same
         * names as environment variables, e.g. `PANDA_API_URL`), such as `http://127.0.0.1:8080`.
         * When set, AppUrlConfig's BASE_API_URL, PURCHASE_INFO_API_URL or FLASHCARDS_API_URL is
         * that address, whatever the environment; unset, AppUrlConfig keeps its own hosts. Read
         * once, when AppUrlConfig is first used.
         */
        fun localServerUrl(server: String): String? =
            listOf("panda.$server.url", "panda.backend.url")
                .firstNotNullOfOrNull { System.getProperty(it) ?: System.getenv(it.uppercase().replace('.', '_')) }
                ?.trim()?.trimEnd('/')?.takeIf { it.isNotEmpty() }
    }
}
