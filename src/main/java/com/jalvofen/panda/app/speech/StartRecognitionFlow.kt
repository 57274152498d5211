/*
 * Stops the old recognizer and releases its audio, then either finishes a stop requested in the
 * meantime or starts a new recognition.
 */
package com.jalvofen.panda.app.speech

import com.jalvofen.libbase.util.LogUtils
import com.microsoft.cognitiveservices.speech.SpeechRecognizer

internal suspend fun startRecognitionFlow(oldRecognizer: SpeechRecognizer, callback: (Boolean, String?) -> Unit) {
    // 异步停止旧的recognizer
    SpeechRecognitionManager.safeStopRecognizer(oldRecognizer)

    // 异步释放旧的音频资源
    SpeechRecognitionManager.stopAudioRecording()
    SpeechRecognitionManager.run { cleanupSession(recognizer, audioConfig, audioInputStream) }

    // 允许下一次操作
    SpeechRecognitionManager.isTransitioning = false

    // 如果有待停止请求，直接处理而不启动新识别
    if (SpeechRecognitionManager.pendingStop) {
        LogUtils.debugInfo("SpeechRecognitionManager", "残留清理完成，但有待停止请求，取消启动")
        SpeechRecognitionManager.completePendingStop()
    } else {
        // Same start call as startRecognitionCallback, using the current sessionId.
        SpeechRecognitionManager.run { doStartRecognition(callback, null, sessionId, true) }
    }
}
