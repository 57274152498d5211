/*
 * Holds one resource request; the defaults describe a headerless, non-main-frame GET.
 */
package com.jalvofen.web.network

data class NativeResourceRequest(
    val url: String,
    val method: String = "GET",
    val isMainFrame: Boolean = false,
    val headers: Map<String, String> = emptyMap(),
)
