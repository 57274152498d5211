/*
 * Keeps two in-memory sets of answer ids: ids whose visual annotation was auto-triggered, and ids
 * the app is waiting on. The sets are shared by synchronized methods. markWaiting moves an id from
 * the first set to the second. consume clears both marks and reports the auto-trigger mark.
 * resolveDisplayStatus reads the waiting set to correct stale stored states. Blank ids are ignored
 * everywhere except resolveDisplayStatus.
 */
package com.jalvofen.panda.app.service

import com.jalvofen.panda.data.model.bean.CommonGenerationState

object VisualAnnotationAutoTriggerTracker {
    private val autoTriggeredAnswerIds = linkedSetOf<String>()
    private val waitingAnswerIds = linkedSetOf<String>()

    // 标记为自动触发
    @Synchronized
    fun mark(answerId: String) {
        if (answerId.isBlank()) return
        autoTriggeredAnswerIds += answerId
    }

    /**
     * Returns true only once per mark, because remove reports whether the id was present. The
     * waiting flag is dropped either way.
     */
    @Synchronized
    fun consume(answerId: String): Boolean {
        if (answerId.isBlank()) return false
        clearWaiting(answerId)
        return autoTriggeredAnswerIds.remove(answerId)
    }

    // 进入等待状态，并清除自动触发标记
    @Synchronized
    fun markWaiting(answerId: String) {
        if (answerId.isBlank()) return
        autoTriggeredAnswerIds -= answerId
        waitingAnswerIds += answerId
    }

    // 清除等待状态
    @Synchronized
    fun clearWaiting(answerId: String) {
        if (answerId.isBlank()) return
        waitingAnswerIds -= answerId
    }

    // 清除所有等待状态
    @Synchronized
    fun clearAllWaiting() {
        waitingAnswerIds.clear()
    }

    @Synchronized
    fun isAutoTriggered(answerId: String): Boolean {
        if (answerId.isBlank()) return false
        return answerId in autoTriggeredAnswerIds
    }

    @Synchronized
    fun isWaiting(answerId: String): Boolean {
        if (answerId.isBlank()) return false
        return answerId in waitingAnswerIds
    }

    // 清除自动触发标记
    @Synchronized
    fun markAsUserTriggered(answerId: String) {
        if (answerId.isBlank()) return
        autoTriggeredAnswerIds -= answerId
    }

    @Synchronized
    fun resolveDisplayStatus(answerId: String, dbStatus: String?): String {
        val currentState = CommonGenerationState.fromRaw(dbStatus)
        
        // 数据库中为生成中但不在等待集合中时，按未开始处理
        if (currentState == CommonGenerationState.GENERATING && answerId !in waitingAnswerIds) {
            // For example, a stored GENERATING status for an id not in waitingAnswerIds, including
            // a blank id, gives NOT_STARTED's raw value.
            return CommonGenerationState.NOT_STARTED.rawValue
        }
        // A null or blank status falls back to NOT_STARTED. Any other status is returned
        // unchanged, even one that fromRaw did not map to GENERATING.
        return dbStatus?.takeIf { it.isNotBlank() } ?: CommonGenerationState.NOT_STARTED.rawValue
    }
}
