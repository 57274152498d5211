/*
 * Reads PCM chunks from an AudioRecord while the scope stays active, copying each chunk to an
 * optional fallback recording and to the speech SDK push stream. It posts each chunk's volume
 * level to the listener on the main thread. Every posted callback first checks that sessionId and
 * listener still match the values captured at launch, so a stale loop cannot reach a newer
 * session.
 */
package com.jalvofen.panda.app.speech

import android.media.AudioRecord
import com.jalvofen.libbase.util.LogUtils
import com.microsoft.cognitiveservices.speech.audio.PushAudioInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlin.jvm.internal.Ref

internal fun SpeechRecognitionManager.readAudioLoop(
    scope: CoroutineScope,
    record: AudioRecord?,
    fallbackRecording: SpeechFallbackRecording?,
    pushAudioInputStream: Ref.ObjectRef<PushAudioInputStream?>,
    expectedSessionId: Long,
    currentListener: SpeechRecognitionListener?
) {
    LogUtils.debugInfo("SpeechRecognitionManager", "音频读取协程已启动")
    // The buffer is reused for every read, and only the first bytesRead bytes are valid on each
    // pass.
    val buffer = ByteArray(3200)
    try {
        while (scope.isActive) {
            // A null record yields -1, so the loop fails at once instead of spinning.
            val bytesRead = record?.read(buffer, 0, buffer.size) ?: -1
            if (!scope.isActive) break
            if (bytesRead <= 0) {
                throw IllegalStateException("AudioRecord read failed")
            }

            fallbackRecording?.write(buffer, bytesRead)
            try {
                // copyOf gives the SDK its own array, because the buffer is overwritten on the
                // next read.
                pushAudioInputStream.element?.write(buffer.copyOf(bytesRead))
            } catch (e: Exception) {
                // Without a fallback recording the stream failure ends the capture loop.
                if (fallbackRecording == null) throw e
                // Clearing the shared reference stops later SDK writes, so capture goes on for the
                // fallback file alone and this error is posted only once.
                pushAudioInputStream.element = null
                mainHandler.post {
                    if (
                        sessionId == expectedSessionId &&
                        listener == currentListener &&
                        currentListener != null
                    ) {
                        currentListener.onError(
                            SpeechRecognitionError(
                                errorType = SpeechRecognitionErrorType.RUNTIME_ERROR,
                                errorCode = "sdk_stream_failed",
                                errorMessage = "Speech SDK stream unavailable"
                            )
                        )
                    }
                }
            }

            val level = computeVolumeLevel(buffer, bytesRead)
            mainHandler.post {
                if (
                    sessionId == expectedSessionId &&
                    listener == currentListener &&
                    currentListener != null
                ) {
                    currentListener.onAudioLevel(level)
                }
            }
        }
    } catch (e: Exception) {
        // Once the scope is inactive, a failure counts as part of shutdown and is not reported.
        if (scope.isActive) {
            mainHandler.post {
                if (
                    sessionId == expectedSessionId &&
                    listener == currentListener &&
                    currentListener != null
                ) {
                    currentListener.onError(
                        SpeechRecognitionError(
                            errorType = SpeechRecognitionErrorType.RUNTIME_ERROR,
                            errorCode = "audio_capture_failed",
                            errorMessage = "Audio capture unavailable"
                        )
                    )
                }
            }
        }
    }
    LogUtils.debugInfo("SpeechRecognitionManager", "音频读取协程已退出")
}
