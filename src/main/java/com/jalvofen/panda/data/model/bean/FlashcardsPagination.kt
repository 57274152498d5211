/*
 * Paging metadata for flashcard responses, where each field defaults to zero or false.
 */
package com.jalvofen.panda.data.model.bean

data class FlashcardsPagination(
    val page: Int = 0,
    val limit: Int = 0,
    val total: Int = 0,
    val totalPages: Int = 0,
    val hasNext: Boolean = false,
    val hasPrev: Boolean = false
)
