/*
 * Starts continuous recognition on the IO dispatcher, because the start call blocks, then sets the
 * manager's recognizing and transitioning flags and reports through the callback. On success, a
 * stop requested in the meantime runs afterwards. On failure, recording stops and the session is
 * cleaned up before the callback.
 */
package com.jalvofen.panda.app.speech

import com.jalvofen.libbase.util.LogUtils
import com.microsoft.cognitiveservices.speech.SpeechRecognizer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun SpeechRecognitionManager.startRecognitionWithCallback(callback: (Boolean, String?) -> Unit, recognizer: SpeechRecognizer) {
    try {
        withContext(Dispatchers.IO) { startContinuousRecognition(recognizer) }
        isRecognizing = true
        isTransitioning = false
        LogUtils.debugInfo("SpeechRecognitionManager", "语音识别已启动")
        callback(true, null)
        executePendingStop()
    } catch (e: Exception) {
        LogUtils.debugInfo("SpeechRecognitionManager", "启动语音识别失败: ${e.message}")
        isRecognizing = false
        isTransitioning = false
        stopAudioRecording()
        // Cleans up through the manager's recognizer field, not the recognizer parameter.
        cleanupSession(this.recognizer, audioConfig, audioInputStream)
        callback(false, e.message)
        completePendingStop()
    }
}
