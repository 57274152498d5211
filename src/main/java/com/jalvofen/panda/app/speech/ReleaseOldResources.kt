/*
 * Tears down a previous recognition session, running the blocking stop and close calls on
 * Dispatchers.IO rather than on the caller's dispatcher.
 */
package com.jalvofen.panda.app.speech

import android.media.AudioRecord

import com.jalvofen.libbase.util.LogUtils
import com.microsoft.cognitiveservices.speech.SpeechRecognizer
import com.microsoft.cognitiveservices.speech.audio.AudioConfig
import com.microsoft.cognitiveservices.speech.audio.PushAudioInputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.withContext

/**
 * 释放旧的音频/识别资源：先停止音频 Job 并释放 AudioRecord、关闭降级录音，
 * 再停止 recognizer，最后关闭 SpeechRecognizer、AudioConfig 与 PushAudioInputStream。
 */
internal suspend fun releaseOldResources(
    oldAudioJob: Job?,
    oldAudioRecord: AudioRecord?,
    oldRecognizer: SpeechRecognizer?,
    oldFallbackRecording: SpeechFallbackRecording?,
    oldAudioConfig: AudioConfig?,
    oldPushStream: PushAudioInputStream?
) {
    // Suspends until the job completes, so the AudioRecord is released only after the job stops
    // running.
    oldAudioJob?.cancelAndJoin()
    try {
        oldAudioRecord?.release()
    } catch (_: Exception) {
    }
    withContext(Dispatchers.IO) {
        // Failures are caught into a Result that is ignored, so they never abort teardown.
        closeFallbackRecording(oldFallbackRecording)
    }
    oldRecognizer?.let { recognizer ->
        try {
            // Waits up to 10 seconds; a timeout or error is only logged.
            withContext(Dispatchers.IO) { stopOldRecognizer(recognizer) }
        } catch (e: Exception) {
            LogUtils.debugInfo("SpeechRecognitionManager", "release: 停止旧recognizer异常(已忽略): ${e.message}")
        }
    }
    withContext(Dispatchers.IO) {
        // Runs even when the stop above failed.
        closeResources(oldRecognizer, oldAudioConfig, oldPushStream)
    }
    LogUtils.debugInfo("SpeechRecognitionManager", "release: 旧资源已异步释放完成")
}
