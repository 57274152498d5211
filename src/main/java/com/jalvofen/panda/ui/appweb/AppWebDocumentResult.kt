/*
 * Delivers one result to a callback at most once, replacing it with null unless
 * AppWebPlatformPolicy.sameDocument accepts the request's generation, the current generation and
 * the session flag.
 */
package com.jalvofen.panda.ui.appweb

internal class AppWebDocumentResult<T>(
    val generation: Long,
    private val callback: (T?) -> Unit,
) {
    private var completed = false

    fun complete(
        currentGeneration: Long,
        sessionValid: Boolean,
        result: T?,
    ) {
        if (completed) return
        completed = true
        callback(
            result.takeIf {
                AppWebPlatformPolicy.sameDocument(
                    requestGeneration = generation,
                    currentGeneration = currentGeneration,
                    sessionValid = sessionValid,
                )
            },
        )
    }

    fun cancel() {
        // The callback receives null here, and any later complete call is ignored.
        complete(currentGeneration = generation, sessionValid = true, result = null)
    }
}
