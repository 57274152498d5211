/*
 * Connects an OkHttp asynchronous callback to a suspended coroutine. A successful response body
 * resumes the coroutine with its text. Network errors, HTTP error codes and missing or oversized
 * bodies resume it with an exception instead.
 */
package com.jalvofen.panda.ui.appweb

import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/** Resumes the waiting continuation with the transcription response body or a failure. */
class TranscribeCallback(
  private val continuation: CancellableContinuation<String>,
) : Callback {
  override fun onFailure(call: Call, e: IOException) {
    // The continuation may already be cancelled or resumed, and a second resume would throw.
    if (continuation.isActive) {
      continuation.resumeWithException(TutorSttResponse.networkFailure(e))
    }
  }

  override fun onResponse(call: Call, response: Response) {
    try {
      response.use {
        // Returning inside use still closes the response.
        if (!continuation.isActive) return
        if (!it.isSuccessful) throw TutorSttResponse.httpFailure(it.code)
        val body = it.body ?: throw TutorVoiceFailure("stt_empty_response")
        val transcript = body.source().run {
          // More than 256 KiB buffered means the body is too large.
          if (request(262145L)) {
            throw TutorVoiceFailure("stt_response_too_large")
          }
          readUtf8()
        }
        if (continuation.isActive) continuation.resume(transcript)
      }
    } catch (exception: Exception) {
      if (continuation.isActive) {
        continuation.resumeWithException(
          if (exception is IOException) TutorSttResponse.networkFailure(exception)
          else TutorVoiceFailure("stt_invalid_response")
        )
      }
    }
  }
}
