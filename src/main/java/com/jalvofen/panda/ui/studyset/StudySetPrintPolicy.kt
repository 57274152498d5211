/*
 * Decides which URLs a print web view may load: the one local print document, an optional icon,
 * bundled font assets, base64 raster data URLs and HTTPS images on listed hosts. Each check
 * depends only on its string arguments, and the URI-based checks turn any parse failure into a
 * refusal.
 */
package com.jalvofen.panda.ui.studyset

import java.net.URI

internal object StudySetPrintPolicy {
    const val DOCUMENT_URL = "https://appassets.androidplatform.net/study-set-print/document.html"

    const val MAX_IMAGES = 32
    const val MAX_IMAGE_BYTES = 5 * 1024 * 1024
    const val MAX_TOTAL_BYTES = 20 * 1024 * 1024

    private val IMAGE_TYPES = setOf("image/png", "image/jpeg", "image/webp", "image/gif")

    /**
     * Only a main-frame GET of exactly this URL string passes, so another method, a subframe, or a
     * URL differing by case or a trailing slash is refused.
     */
    fun localDocument(method: String, mainFrame: Boolean, url: String): Boolean =
        method == "GET" && mainFrame && url == DOCUMENT_URL

    fun optionalIcon(url: String): Boolean = url == "https://appassets.androidplatform.net/favicon.ico"

    fun fontAsset(url: String): String? {
        return try {
            val uri = URI(url)
            if (uri.scheme != "https" ||
                uri.host != "appassets.androidplatform.net" ||
                uri.port != -1 ||
                uri.userInfo != null ||
                uri.query != null ||
                uri.fragment != null
            ) {
                null
            } else {
                // rawPath keeps percent-encoding, so an encoded path does not match. A match
                // returns the path without its /assets/ prefix, so
                // /assets/fennevan_h5/Shared/fonts/Inter-Regular.ttf gives
                // fennevan_h5/Shared/fonts/Inter-Regular.ttf; anything else gives null.
                val path = uri.rawPath
                Regex("""/assets/fennevan_h5/Shared/fonts/(Inter-(Regular|SemiBold)\.ttf|katex/KaTeX_[A-Za-z0-9-]+\.woff2)""")
                    .matches(path)
                    .takeIf { it }
                    ?.let { path.removePrefix("/assets/") }
            }
        } catch (_: Throwable) {
            null
        }
    }

    fun inlineRaster(url: String): Boolean =
        url.length <= 6_990_634 &&
            Regex("""data:image/(png|jpeg|webp|gif);base64,[A-Za-z0-9+/=\r\n]+""").matches(url)

    fun remoteImage(url: String): Boolean {
        return try {
            val uri = URI(url)
            uri.scheme == "https" &&
                uri.port in setOf(-1, 443) &&
                uri.userInfo == null &&
                uri.fragment == null &&
                (
                    uri.host == "storage.googleapis.com" ||
                        uri.host == "firebasestorage.googleapis.com" ||
                        uri.host?.endsWith(".studyhost.example") == true ||
                        uri.host?.endsWith(".amazonaws.com") == true
                )
        } catch (_: Throwable) {
            false
        }
    }

    val imageTypes get() = IMAGE_TYPES
}
