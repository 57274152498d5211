package com.jalvofen.web.enhance.business

/** Reply of a business HTTP call as handed to the page: status code, headers and body text. */
data class BusinessHttpResponse(
    val status: Int,
    val headers: Map<String, String>,
    val body: String,
)
