/*
 * Declared as a fun interface so a Kotlin lambda can implement it.
 */
package com.jalvofen.web.engine

/** Download hand-off from the engine. */
fun interface WebEngineDownloadListener {
    /**
     * Only contentLength is non-null; every string argument may be null.
     */
    fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimeType: String?,
        contentLength: Long,
    )
}
