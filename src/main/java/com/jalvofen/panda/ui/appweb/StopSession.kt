/*
 * Finishes a tutoring voice session. When the session result can supply text locally, that text
 * completes the session at once. Otherwise the recorded file is read on the IO dispatcher, an ID
 * token is fetched for the session's uid, and the audio and token are passed to transcribe. Each
 * outcome either completes the session with text or fails it with a stage and an error code.
 */
package com.jalvofen.panda.ui.appweb

import com.jalvofen.panda.app.auth.FirebaseIdTokenProvider
import com.jalvofen.panda.app.auth.IdTokenResult
import java.io.File
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun TutorVoiceViewModel.stopSession(current: TutorVoiceViewModel.Session, stopped: Boolean) {
      if (!isCurrent(current)) return
      current.result.localText(stopped, current.apiOnly)?.let { text ->
        completeWithText(current, text)
        return
      }
      val recording: File? = file
      try {
        checkNotNull(recording)
        val wav = withContext(Dispatchers.IO) { readRecording(recording) }
        when (val token = FirebaseIdTokenProvider.getIdToken(current.uid)) {
          is IdTokenResult.Failure ->
            throw TutorVoiceFailure("stt_auth_${token.reason.name.lowercase(Locale.ROOT)}")
          is IdTokenResult.Success -> {
            // Fetching the token suspends, so the session may no longer be current; returning here
            // skips the network call, and the finally block still deletes the file.
            if (!isCurrent(current)) return
            val transcript = transcribe(wav, token.token, current.uid)
            if (isCurrent(current)) {
              // A blank transcript counts as a recognition failure rather than completing with
              // empty text.
              if (transcript.isBlank()) {
                failWith(current, "Done", "empty", "recognition", "stt_empty")
              } else {
                completeWithText(current, transcript)
              }
            }
          }
        }
      } catch (exception: CancellationException) {
        // Cancellation is rethrown so that it propagates instead of being reported as an STT
        // failure; it must be caught before the general Exception handler.
        throw exception
      } catch (exception: TutorVoiceFailure) {
        if (isCurrent(current)) failWith(current, "Done", "failure", exception.stage, exception.code)
      } catch (exception: Exception) {
        // A missing recording fails checkNotNull with IllegalStateException and lands here, as do
        // read and transcription errors other than TutorVoiceFailure.
        if (isCurrent(current)) failWith(current, "Done", "failure", "recognition", "stt_failed")
      } finally {
        recording?.delete()
      }
    }
