/*
 * Holds a page's monitoring settings: scene naming, URL trust, clock, visibility and event
 * reporting. Every setting except activeMs has a default, and by default nothing is reported.
 */
package com.jalvofen.web.page

data class WebPageMonitoring(
    val initialScene: String = "web",
    val origin: String = "https://origin.example",
    val trusted: (String?) -> Boolean = { url -> MessageBridgeMounter.sameOrigin(url, origin) },
    val scene: (String?) -> String = { _ -> initialScene },
    val activeMs: (() -> Long)? = null,
    val visibility: (Boolean) -> Unit = { _ -> },
    val report: (String, Map<String, Any>) -> Unit = { _, _ -> },
)
