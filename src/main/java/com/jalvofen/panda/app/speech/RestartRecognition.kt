/*
 * Tears down the old recognizer, the audio recording and the session in that order, then starts
 * recognition again for the same session unless a stop was requested in the meantime.
 */
package com.jalvofen.panda.app.speech

import com.jalvofen.libbase.util.LogUtils
import com.microsoft.cognitiveservices.speech.SpeechRecognizer
import java.io.File

internal suspend fun SpeechRecognitionManager.restartRecognition(
    oldRecognizer: SpeechRecognizer,
    expectedSessionId: Long,
    callback: (Boolean, String?) -> Unit,
    fallbackFile: File?,
    recognizeSpeech: Boolean
) {
    safeStopRecognizer(oldRecognizer)
    // Each check drops the restart if another session began during the suspending step before it.
    if (sessionId != expectedSessionId) return

    stopAudioRecording()
    if (sessionId != expectedSessionId) return

    cleanupSession(this.recognizer, audioConfig, audioInputStream)
    if (sessionId != expectedSessionId) return

    isTransitioning = false

    // A stop queued during teardown takes priority over the restart.
    if (pendingStop) {
        LogUtils.debugInfo("SpeechRecognitionManager", "残留清理完成，但有待停止请求，取消启动")
        completePendingStop()
        return
    }

    doStartRecognition(callback, fallbackFile, expectedSessionId, recognizeSpeech)
}
