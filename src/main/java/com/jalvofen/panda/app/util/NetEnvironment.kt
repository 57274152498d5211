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
         * Setting for runs and tests: the Java system property `panda.backend.url` (or else the
         * environment variable `PANDA_BACKEND_URL`), e.g. `http://127.0.0.1:8080`. When set, the
         * API, purchase-info and flashcards servers are all this address, whatever the
         * environment; unset, AppUrlConfig keeps its own hosts.
         */
        val localServerUrl: String?
            get() = (System.getProperty("panda.backend.url") ?: System.getenv("PANDA_BACKEND_URL"))
                ?.trim()?.trimEnd('/')?.takeIf { it.isNotEmpty() }
    }
}
