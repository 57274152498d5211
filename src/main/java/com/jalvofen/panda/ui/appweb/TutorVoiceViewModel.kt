/*
 * Runs one voice recording at a time for a tutor page. start checks the id and asks the host for
 * microphone permission. Capture then creates a temp WAV file, registers a listener with the
 * speech manager, and starts recognition, either directly or after waiting for a prepared app id
 * and key. Progress and errors go out through the session's emit callback as bridge events tagged
 * with the session id. Callbacks compare their captured Session with the current one and drop
 * stale work, while clear resets the shared state. transcribe posts recorded bytes to a server and
 * returns the parsed text.
 */
package com.jalvofen.panda.ui.appweb

import android.util.Base64
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.gson.JsonObject
import com.jalvofen.libbase.appContext
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.network.DoHDnsProvider
import com.jalvofen.panda.app.network.V9HeaderInterceptor
import com.jalvofen.panda.app.speech.SimpleSpeechRecognitionListener
import com.jalvofen.panda.app.speech.SpeechRecognitionError
import com.jalvofen.panda.app.speech.SpeechRecognitionManager
import com.jalvofen.panda.app.speech.SpeechRecognitionResult
import com.jalvofen.panda.app.speech.SpeechRemoteConfigManager
import com.jalvofen.panda.app.speech.SpeechTokenManager
import com.jalvofen.panda.app.util.AppUrlConfig
import com.jalvofen.panda.app.util.LanguageUtil
import com.jalvofen.panda.config.FirebaseConfigManager
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class TutorVoiceViewModel : ViewModel() {
    /**
     * State of one recording. valid is rechecked for every event, so the host can invalidate a
     * session. recording turns true only when recognition reports that it has started, and false
     * again when stop is called.
     */
    data class Session(
        val id: String,
        val uid: String,
        val valid: () -> Boolean,
        val emit: (String, JsonObject) -> Unit,
        val apiOnly: Boolean,
        var recording: Boolean = false,
        val result: TutorSpeechResult = TutorSpeechResult()
    )

    /**
     * Temp WAV file of the current session; clear deletes the file and nulls this field.
     */
    internal var file: File? = null
    private var session: Session? = null
    /**
     * Background fetch of the app id (first) and key (second) used to configure recognition; clear
     * cancels and drops it.
     */
    private var preparation: Deferred<Pair<String, String>>? = null
    private var speechListener: SimpleSpeechRecognitionListener? = null
    /**
     * Holds either the delayed Started fallback or the delayed stopSession call; assigning one
     * replaces the reference to the other.
     */
    private var work: Job? = null
    /**
     * Capture limit of 120 s while recording, which stop replaces with a 30 s recognition limit.
     */
    private var timeout: Job? = null
    /**
     * Ids already started in this document; only resetDocument empties it, clear does not.
     */
    private val usedIds = LinkedHashSet<String>()

    /**
     * True from capture setup until recognition reports that it started or the session is cleared.
     */
    private val _starting = MutableStateFlow(false)
    val starting: StateFlow<Boolean> = _starting.asStateFlow()

    /**
     * The default comes from a remote flag; in API-only mode nothing is prepared.
     */
    fun prepare(apiOnly: Boolean = FirebaseConfigManager.getBoolean("TEST_G_AITutor_Home_STT_API_On")) {
        if (apiOnly) return
        val current = preparation
        // A fetch that is still running is never duplicated.
        if (current?.isActive == true) return
        // A finished preparation is reused until its token is about to expire
        if (current?.isCompleted == true && !SpeechTokenManager.getInstance().isTokenExpiringSoon) return
        // Runs on viewModelScope, so it is cancelled together with the ViewModel.
        preparation = viewModelScope.async {
            withContext(Dispatchers.IO) {
                Pair(SpeechRemoteConfigManager.getInstance().value.speechFirebaseAppId, SpeechTokenManager.getInstance().speechApiKey)
            }
        }
    }

    fun resetDocument() {
        clear()
        // Emptying the ids lets ids that were already used start again.
        usedIds.clear()
    }

    /**
     * Returns silently when a session is active, valid fails, 128 ids are already recorded, or the
     * id was used before. add runs last, so a call rejected earlier records nothing. Example:
     * starting the same id twice stops at add on the second call.
     */
    fun start(id: String, uid: String, valid: () -> Boolean, emit: (String, JsonObject) -> Unit, permission: ((Boolean) -> Unit) -> Unit) {
        // Each id may start only once per document, with at most 128 ids in total
        if (session != null || !valid() || usedIds.size >= 128 || !usedIds.add(id)) return
        // apiOnly is read once per session, so a flag change affects only later sessions.
        val current = Session(id = id, uid = uid, valid = valid, emit = emit, apiOnly = FirebaseConfigManager.getBoolean("TEST_G_AITutor_Home_STT_API_On"))
        session = current
        // beginCapture rechecks the session, since it may have been cancelled while the host asked
        // for permission.
        permission { granted -> beginCapture(current, granted) }
    }

    private fun beginCapture(current: Session, granted: Boolean) {
        if (!isCurrent(current)) return
        // Denial ends the session with a Started event whose status is denied.
        if (!granted) return failWith(current, "Started", "denied", "permission", "microphone_denied")
        try {
            _starting.value = true
            // Any exception in this block fails the session with recorder_start_failed, and clear
            // deletes the file.
            val output = File.createTempFile("tutor-voice-", ".wav", appContext.cacheDir)
            file = output
            val listener = createListener(current)
            speechListener = listener
            SpeechRecognitionManager.apply {
                setListener(listener)
                setLanguage(LanguageUtil.getSpeechLocale())
            }
            // Emits Started after 500 ms if the session is still current; onRecordingStopped
            // cancels this job when it runs first.
            work = viewModelScope.launch {
                delay(500)
                if (isCurrent(current)) emitEvent(current, "Started", JsonObject().apply { addProperty("mimeType", "audio/wav") })
            }
            timeout = viewModelScope.launch { delay(120_000); if (isCurrent(current)) failWith(current, "Done", "failure", "capture", "recording_timeout") }
            beginRecognition(current, output)
        } catch (e: Exception) {
            failWith(current, "Started", "unavailable", "capture", "recorder_start_failed")
        }
    }

    fun stop(id: String) {
        // Only a current, recording session with a matching id can be stopped; other calls do
        // nothing.
        val current = session?.takeIf { it.id == id && it.recording && isCurrent(it) } ?: return
        current.recording = false
        timeout?.cancel()
        // Recognition has 30 s after stop before the session fails with stt_timeout.
        timeout = viewModelScope.launch { delay(30_000); if (isCurrent(current)) failWith(current, "Done", "failure", "recognition", "stt_timeout") }
        SpeechRecognitionManager.stopRecognition { success, error -> onStopRequested(current, success, error) }
    }

    fun cancel(id: String) {
        // A different id leaves the current session untouched.
        if (session?.id == id) clear()
    }

    override fun onCleared() {
        clear()
    }

    /**
     * Compares identity, so a newer Session with the same id is still not current for callbacks
     * captured by an older one.
     */
    internal fun isCurrent(current: Session) = session === current && current.valid()

    private fun beginRecognition(current: Session, output: File) {
        if (current.apiOnly) {
            // API-only mode skips configuration and starts with the firebase path off.
            preparation?.cancel(); preparation = null; recognize(current, output, false); return
        }
        // Reuses a finished preparation whose token is still fresh, or starts a new one.
        prepare(false)
        viewModelScope.launch {
            // Waits at most 4 s; a timeout yields null.
            val recognizer = withTimeoutOrNull(4_000) { preparation?.await() }
            if (!isCurrent(current)) return@launch
            // Without a prepared recognizer, fall back to recording only
            if (recognizer == null) {
                // Drops the slow preparation so that the next prepare fetches again.
                preparation?.cancel(); preparation = null; current.result.markFailed(); recognize(current, output, false)
            } else SpeechRecognitionManager.configure(recognizer.first, recognizer.second) { success, error -> onRecognitionFinished(current, output, success, error) }
        }
    }

    /**
     * A failed configure still records, but with the firebase path off and the result marked
     * failed.
     */
    private fun onRecognitionFinished(current: Session, output: File, success: Boolean, error: String?) {
        if (!isCurrent(current)) return
        if (!success) current.result.markFailed()
        recognize(current, output, success)
    }

    private fun recognize(current: Session, output: File, firebaseAvailable: Boolean) {
        // Its callback goes to onRecordingStopped, which treats success as the point where
        // recording has begun.
        SpeechRecognitionManager.startRecognition(output, firebaseAvailable) { success, error -> onRecordingStopped(current, success, error) }
    }

    internal fun completeWithText(current: Session, value: String) {
        // Emits before clear, because emitEvent needs the session to still be current.
        emitEvent(current, "Done", JsonObject().apply { addProperty("text", value); addProperty("mimeType", "audio/wav") })
        clear()
    }

    private fun createListener(current: Session) = object : SimpleSpeechRecognitionListener() {
        override fun onError(error: SpeechRecognitionError) {
            if (!isCurrent(current)) return
            current.result.markFailed()
            // Only audio capture failures end the session; other errors only mark the result
            // failed. The event is Done once recording has started, otherwise Started.
            if (error.errorCode == "audio_capture_failed") failWith(current, if (current.recording) "Done" else "Started", "failure", "capture", "recorder_failed")
        }

        override fun onRecognized(result: SpeechRecognitionResult) {
            if (isCurrent(current)) current.result.append(result.text)
        }
    }

    private fun onStopRequested(current: Session, success: Boolean, error: String?) {
        if (!isCurrent(current)) return
        // Waits 1.5 s before stopSession; clear cancels the wait if it runs first.
        work = viewModelScope.launch {
            delay(1_500)
            stopSession(current, success)
        }
    }

    private fun onRecordingStopped(current: Session, success: Boolean, error: String?) {
        if (!isCurrent(current)) return
        // A failed start ends the session through the same path as a capture exception.
        if (!success) return failWith(current, "Started", "unavailable", "capture", "recorder_start_failed")
        // Cancels the 500 ms fallback job before Started is sent here.
        work?.cancel()
        work = null
        current.recording = true
        _starting.value = false
        emitEvent(current, "Started", JsonObject().apply { addProperty("mimeType", "audio/wav") })
    }

    internal fun failWith(current: Session, event: String, status: String, stage: String, code: String) {
        // Logs the stage, status and code, emits the event, then clear ends the session.
        LogUtils.warnInfo("TutorVoice", "stage=$stage status=$status code=$code")
        emitEvent(current, event, buildErrorData(status, stage, code))
        clear()
    }

    fun interrupt() {
        // Emits only if the session is still current; clear runs in every case.
        session?.let { emitEvent(it, "Done", buildErrorData("interrupted", "capture", "interrupted")) }
        clear()
    }

    /**
     * error and errorCode carry the same code. Example: the 120 s limit sends status failure,
     * stage capture, code recording_timeout.
     */
    private fun buildErrorData(status: String, stage: String, code: String) = JsonObject().apply { addProperty("error", code); addProperty("errorCode", code); addProperty("status", status); addProperty("stage", stage) }

    private fun emitEvent(current: Session, suffix: String, data: JsonObject) {
        if (!isCurrent(current)) return
        // Mutates the passed object by adding the id.
        data.addProperty("id", current.id)
        // The event name is the bridge prefix plus Started or Done.
        current.emit("__aiTutorNativeBridgeRecording$suffix", data)
    }

    internal suspend fun transcribe(bytes: ByteArray, text: String, uid: String): String {
        // Audio is sent inline as Base64 with no line breaks.
        val body = JsonObject().apply { addProperty("audioBase64", Base64.encodeToString(bytes, Base64.NO_WRAP)); addProperty("mimeType", "audio/wav") }
        // Builds a new client for each call, with no cache and with redirects off; the anonymous
        // interceptor adds the uid header to each request.
        val builder = OkHttpClient.Builder().cache(null).followRedirects(false).followSslRedirects(false).addInterceptor(V9HeaderInterceptor()).addInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request().newBuilder().header("uid", uid).build())
        }).callTimeout(25, TimeUnit.SECONDS)
        // Uses DoH DNS only when the provider returns one.
        DoHDnsProvider.getDns()?.let { builder.dns(it) }
        // Trailing slashes of the base URL are trimmed before the path is appended; text is sent
        // as a bearer token.
        val request = Request.Builder().url(AppUrlConfig.PURCHASE_INFO_API_URL.trimEnd('/') + "/solveNowServer/tutor/stt").header("Authorization", "Bearer $text").post(body.toString().toRequestBody("application/json".toMediaType())).build()
        val responseBody = suspendCancellableCoroutine<String> { continuation ->
            val call = builder.build().newCall(request)
            // Cancelling the coroutine cancels the HTTP call.
            continuation.invokeOnCancellation { call.cancel() }
            FirebasePerfOkHttpClient.enqueue(call, object : Callback {
                override fun onFailure(call: Call, error: IOException) { if (continuation.isActive) continuation.resumeWithException(error) }
                override fun onResponse(call: Call, response: Response) {
                    // A non-2xx status or a missing body resumes with an IOException. isActive
                    // prevents resuming after cancellation, and finally closes the response in
                    // every case.
                    try { if (!response.isSuccessful) throw IOException("Transcription failed"); val value = response.body?.string() ?: throw IOException("Invalid transcription response"); if (continuation.isActive) continuation.resume(value) } catch (error: Exception) { if (continuation.isActive) continuation.resumeWithException(error) } finally { response.close() }
                }
            })
        }
        return TutorSttResponse.text(responseBody)
    }

    /** The WAV bytes of a finished recording. */
    internal fun readRecording(recording: File): ByteArray = recording.readBytes()

    private fun clear() {
        // The session is nulled first, so any callback still arriving fails isCurrent.
        session = null
        _starting.value = false
        preparation?.cancel(); preparation = null
        timeout?.cancel(); timeout = null
        work?.cancel(); work = null
        // Detaches this session's listener from the speech manager.
        speechListener?.let { SpeechRecognitionManager.release(it) }
        speechListener = null
        file?.delete()
        file = null
    }
}
