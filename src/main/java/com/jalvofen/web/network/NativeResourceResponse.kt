/*
 * Bundles a response's status, MIME type, encoding and headers with its body stream; closing the
 * response closes that stream.
 */
package com.jalvofen.web.network

import java.io.Closeable
import java.io.InputStream

data class NativeResourceResponse(
    val mimeType: String,
    val encoding: String?,
    val statusCode: Int,
    val reasonPhrase: String,
    val headers: Map<String, String>,
    val body: InputStream,
) : Closeable {
    override fun close() = body.close()
}
