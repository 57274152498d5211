/*
 * Rebuilds a stored message with the server's requestStatus and answer, keeps every other field
 * from the local copy, and saves the result through repository.update.
 */
package com.jalvofen.panda.ui.main.aitutor

import com.jalvofen.panda.data.model.entity.AiTutor

/**
 * 用查询到的状态与回答更新本地已有的消息
 */
internal suspend fun AiTutorViewModel.updateAiTutorFromStatus(
    existingAiTutor: AiTutor,
    aiTutor: AiTutor
) {
    // nativeStatus is always set to 2, and a null answer is stored as an empty string.
    val updatedAiTutor = AiTutor(
        messageType = existingAiTutor.messageType,
        askTime = existingAiTutor.askTime,
        requestStatus = aiTutor.requestStatus,
        nativeStatus = 2,
        title = existingAiTutor.title,
        dialogueText = existingAiTutor.dialogueText,
        answer = aiTutor.answer ?: "",
        emoji = existingAiTutor.emoji,
        responseTime = existingAiTutor.responseTime,
        requestTime = existingAiTutor.requestTime
    )
    repository.update(updatedAiTutor)
}
