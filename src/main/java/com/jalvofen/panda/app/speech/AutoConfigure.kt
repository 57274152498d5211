/*
 * Fetches a speech token and, if the request is still current, hands its first and second parts to
 * SpeechRecognitionManager.configure with the same callback. A null token or a thrown exception is
 * reported as callback(false, message).
 */
package com.jalvofen.panda.app.speech

import com.jalvofen.libbase.util.LogUtils

internal suspend fun autoConfigure(
    owner: SpeechRecognitionListener,
    expected: Long,
    callback: (Boolean, String?) -> Unit
) {
    try {
        val speechToken = SpeechTokenManager.getInstance().getSpeechToken()
        // 监听者或代次已变化时，本次请求已过期，忽略结果
        if (SpeechRecognitionManager.listener != owner || SpeechRecognitionManager.tokenGeneration != expected) return
        if (speechToken != null) {
            SpeechRecognitionManager.configure(speechToken.first, speechToken.second, callback)
        } else {
            callback(false, "Failed to get speech token")
        }
    } catch (e: Exception) {
        // A stale request drops the exception without logging it or calling the callback.
        if (SpeechRecognitionManager.listener != owner || SpeechRecognitionManager.tokenGeneration != expected) return
        LogUtils.debugInfo("SpeechRecognitionManager", "自动配置失败: ${e.message}")
        callback(false, e.message)
    }
}
