/*
 * Request payload bundling prior conversations with device, language, question, answer and session
 * identifiers.
 */
package com.jalvofen.panda.data.model.bean

/**
 * instrusction accepts null but defaults to an empty string when omitted.
 */
data class AskRequestData(
    val conversations: List<Conversation>,
    val deviceId: String,
    val instrusction: String? = "",
    val language: String,
    val curLanguage: String,
    val questionContent: String,
    val questionId: String,
    val answerId: String,
    val sessionId: String,
)
