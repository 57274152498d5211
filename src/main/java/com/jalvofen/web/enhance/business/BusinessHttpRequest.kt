package com.jalvofen.web.enhance.business

/** A page's business HTTP request as read from its bridge payload. */
internal data class BusinessHttpRequest(
    val url: String,
    val method: String,
    val headers: Map<String, String>,
    val body: String?,
)
