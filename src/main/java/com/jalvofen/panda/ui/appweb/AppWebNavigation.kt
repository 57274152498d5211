package com.jalvofen.panda.ui.appweb

/** Navigation policy: trusted HTTPS stays in the app, other links are handed off externally or blocked. */
internal object AppWebNavigation {
    private val intentSchemes = setOf("mailto", "tel", "sms", "market")
    private val httpSchemes = setOf("http", "https")
    private val inlineSchemes = setOf("about", "data", "blob")

    sealed class Decision {
        object Allow : Decision()

        object Block : Decision()

        data class OpenInApp(
            val url: String,
        ) : Decision()

        data class OpenExternal(
            val url: String,
        ) : Decision()
    }

    /**
     * Decides a WebView request. Trusted HTTPS URLs load in place; other main-frame
     * HTTP(S) and intent-scheme links open externally; inline schemes load only in subframes.
     */
    fun forNavigation(
        url: String?,
        isMainFrame: Boolean,
    ): Decision {
        val target = url?.trim().orEmpty()
        // A URL without a scheme is blocked before any other rule.
        val scheme = AppWebUrls.scheme(target) ?: return Decision.Block

        return when {
            // Checked first so about, data and blob never become the top-level page, even when
            // trusted.
            scheme in inlineSchemes -> if (isMainFrame) Decision.Block else Decision.Allow

            // Must precede the HTTP branch, which would otherwise send trusted main-frame pages
            // outside the app.
            AppWebUrls.isTrustedHttpsUrl(target) -> Decision.Allow

            scheme in httpSchemes ->
                if (isMainFrame) {
                    Decision.OpenExternal(target)
                } else {
                    Decision.Allow
                }

            // Intent-scheme links from subframes fall through to Block.
            scheme in intentSchemes && isMainFrame -> Decision.OpenExternal(target)
            else -> Decision.Block
        }
    }

    /** Opens trusted popups in the app container; other HTTP(S) popups open externally. */
    fun forNewWindow(url: String?): Decision {
        val target = url?.trim().orEmpty()
        return when {
            AppWebUrls.isTrustedHttpsUrl(target) ->
                Decision.OpenInApp(
                    url = AppWebUrls.withAppContainer(target),
                )
            // Unlike forNavigation, intent schemes are blocked here.
            AppWebUrls.scheme(target) in httpSchemes -> Decision.OpenExternal(target)
            else -> Decision.Block
        }
    }

    /** Downloads require an HTTP(S) URL and are handed off externally. */
    fun forDownload(url: String?): Decision {
        val target = url?.trim().orEmpty()
        // A null or non-HTTP scheme is not in the set, so it blocks.
        return if (AppWebUrls.scheme(target) in httpSchemes) {
            Decision.OpenExternal(target)
        } else {
            Decision.Block
        }
    }
}
