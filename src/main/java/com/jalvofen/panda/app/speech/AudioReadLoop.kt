/*
 * Reads microphone audio in a coroutine loop, writes each chunk to the push stream, and reports a
 * volume level on the main thread until the scope is cancelled.
 */
package com.jalvofen.panda.app.speech

import com.jalvofen.libbase.util.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

internal fun notifyAudioLevel(level: Int) {
    SpeechRecognitionManager.listener?.onAudioLevel(level)
}

/**
 * 音频数据读取协程
 */
internal suspend fun CoroutineScope.readAudioLoop() {
    LogUtils.debugInfo("SpeechRecognitionManager", "音频读取协程已启动")
    // The 3200-byte buffer is reused on every read, so only a copy of the first n bytes is
    // written.
    val buffer = ByteArray(3200)
    while (isActive) {
        // A null recorder counts as -1, so nothing is written or reported on that pass.
        val n = SpeechRecognitionManager.audioRecord?.read(buffer, 0, 3200) ?: -1
        if (n > 0) {
            try {
                SpeechRecognitionManager.pushAudioStream?.write(buffer.copyOf(n))
            } catch (e: Exception) {
                LogUtils.debugInfo("SpeechRecognitionManager", "音频写入失败: ${e.message}")
                // A failed write ends the loop rather than retrying.
                break
            }
            val level = SpeechRecognitionManager.calculateVolumeLevel(buffer, n)
            SpeechRecognitionManager.mainHandler.post { notifyAudioLevel(level) }
        }
    }
    LogUtils.debugInfo("SpeechRecognitionManager", "音频读取协程已退出")
}
