/*
 * Closes the manager's recognizer, audio config and audio input stream in that order. Each close
 * is in its own try block, so a failure is only logged and the remaining closes still run.
 */
package com.jalvofen.panda.app.speech

import com.jalvofen.libbase.util.LogUtils

private suspend fun SpeechRecognitionManager.closeSessionResources() {
    try {
        recognizer?.close()
    } catch (e: Exception) {
        LogUtils.debugInfo("SpeechRecognitionManager", "关闭recognizer异常(已忽略): ${e.message}")
    }
    try {
        audioConfig?.close()
    } catch (e: Exception) {
        LogUtils.debugInfo("SpeechRecognitionManager", "关闭audioConfig异常(已忽略): ${e.message}")
    }
    try {
        audioInputStream?.close()
    } catch (e: Exception) {
        LogUtils.debugInfo("SpeechRecognitionManager", "关闭pushStream异常(已忽略): ${e.message}")
    }
}
