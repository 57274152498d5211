/*
 * Generic flashcard response envelope carrying a status code, message, optional payload and
 * pagination.
 */
package com.jalvofen.panda.data.model.bean

data class FlashcardsResponse<T>(
    val code: Int = -1,
    val message: String? = null,
    val data: T? = null,
    val timestamp: String? = null,
    val pagination: FlashcardsPagination? = null
) {
    /**
     * The code defaults to -1, so a response without a code fails this check.
     */
    fun isSuccess(): Boolean = code == SUCCESS_CODE

    companion object {
        const val SUCCESS_CODE = 0
    }
}
