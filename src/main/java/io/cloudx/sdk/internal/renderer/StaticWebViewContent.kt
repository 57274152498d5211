package io.cloudx.sdk.internal.renderer

import android.webkit.WebView

/** Base URL given to static creatives, so their relative and protocol-less URLs resolve over https. */
private const val DEFAULT_BASE_URL = "https://cloudx.io/"

/** Loads creative HTML into [webView] under the default base URL. */
internal fun loadDataWithDefaultBaseUrl(webView: WebView, html: String) {
    webView.loadDataWithBaseURL(DEFAULT_BASE_URL, html, "text/html", "UTF-8", null)
}

/** Removes the page margins and lets the creative fill the view without scroll bars. */
internal fun applyCSSRenderingFix(html: String): String {
    val style = "<style>html,body{margin:0;padding:0;width:100%;height:100%;overflow:hidden;}</style>"
    val head = Regex("<head[^>]*>", RegexOption.IGNORE_CASE).find(html)
    return if (head != null) html.replaceRange(head.range.last + 1, head.range.last + 1, style) else style + html
}
