/*
 * Immutable record of one message, where feedback defaults to -1 and command to null.
 */
package com.jalvofen.panda.data.model.bean

data class Message(
    val command: Int? = null,
    val content: String,
    val feedback: Int? = -1,
    val id: String,
    val role: String,
    val status: Int,
    val timestamp: Long
)
