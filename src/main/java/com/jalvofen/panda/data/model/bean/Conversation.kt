/*
 * Holds one conversation's id and its message list, with an optional step-or-answer that may be
 * null.
 */
package com.jalvofen.panda.data.model.bean

data class Conversation(
    val conversationId: String,
    val messages: List<Message>,
    val stepOrAnswer: StepOrAnswer?
)
