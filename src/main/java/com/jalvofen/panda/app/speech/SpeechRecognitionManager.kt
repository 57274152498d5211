/*
 * Runs one speech session at a time: it streams 16 kHz mono PCM from an AudioRecord into a push
 * stream read by a cloud SpeechRecognizer, switches that recognizer to the default microphone
 * input when capture can't start, and only captures audio when recognition is off or no
 * credentials are cached. Start and stop work in coroutines on the main dispatcher. Each start and
 * each release bumps sessionId, and later steps, SDK events and posted listener calls compare a
 * captured copy, usually with the listener identity, so work from a replaced session is dropped.
 * isTransitioning blocks overlapping starts and defers stops to pendingStop until the start
 * settles.
 */
package com.jalvofen.panda.app.speech

import android.Manifest
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import androidx.annotation.RequiresPermission
import com.jalvofen.libbase.util.LogUtils
import com.microsoft.cognitiveservices.speech.CancellationDetails
import com.microsoft.cognitiveservices.speech.SpeechConfig
import com.microsoft.cognitiveservices.speech.SpeechRecognizer
import com.microsoft.cognitiveservices.speech.audio.AudioConfig
import com.microsoft.cognitiveservices.speech.audio.AudioStreamFormat
import com.microsoft.cognitiveservices.speech.audio.PushAudioInputStream
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/**
 * 语音识别管理器
 *
 * - 调用startRecognition时准备语音识别对象与麦克风
 * - 每个异步事件都会经过sessionId校验，启动与停止竞态由transitioning保护
 */
object SpeechRecognitionManager {
    private const val TAG = "SpeechRecognitionManager"
    /**
     * Must equal the rate given to both AudioRecord and the push stream format, or the recognizer
     * would read the audio at the wrong speed.
     */
    private const val SAMPLE_RATE = 16000
    /**
     * Floor for the AudioRecord buffer: 3200 bytes at 16 kHz mono 16-bit is 1600 samples, or 100
     * ms of audio.
     */
    private const val MIN_AUDIO_BUFFER_SIZE = 3200
    private const val CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO
    private const val AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT

    // 识别状态
    @Volatile
    internal var isRecognizing = false
    /**
     * True from the moment a start or stop begins until its coroutine settles; while set,
     * startRecognition refuses and stopRecognition only parks its request.
     */
    @Volatile
    internal var isTransitioning = false

    // 待执行的停止请求
    @Volatile
    internal var pendingStop = false
    /**
     * Holds the callback of the latest deferred stop only; executePendingStop or
     * completePendingStop consumes and clears it.
     */
    private var pendingStopCallback: ((Boolean, String?) -> Unit)? = null
    /**
     * Raised by every start and every release; async work keeps its own copy and does nothing when
     * the two differ.
     */
    internal var sessionId = 0L
    /**
     * Raised only by release, so a token fetch still running when resources are freed has its
     * result discarded.
     */
    internal var tokenGeneration = 0L

    // 回调接口
    internal var listener: SpeechRecognitionListener? = null

    // 识别器
    internal var recognizer: SpeechRecognizer? = null
    /**
     * The push stream fed by the capture loop; it is null when the recognizer reads the default
     * microphone or no recognizer exists.
     */
    internal var audioInputStream: PushAudioInputStream? = null
    internal var audioConfig: AudioConfig? = null

    // 配置缓存
    private var cachedToken: String? = null
    private var cachedRegion: String? = null
    /**
     * Read only when prepareRecognizer builds a SpeechConfig, so a language change applies from
     * the next start.
     */
    private var cachedLanguage: String = "en-US"

    // 音频录制
    internal var audioRecord: AudioRecord? = null
    /**
     * The IO coroutine reading the AudioRecord; stopAudioRecording cancels and joins it before
     * releasing the record.
     */
    private var recordingJob: Job? = null
    /**
     * Created for each start from the fallback file; its presence makes SDK stop and cancel events
     * report errors instead of ending the session.
     */
    private var fallbackRecording: SpeechFallbackRecording? = null

    // 协程作用域
    private val scope = CoroutineScope(Dispatchers.Main + Job())

    // 主线程Handler
    internal val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 设置识别语言
     */
    fun setLanguage(locale: String) {
        this.cachedLanguage = locale
        LogUtils.debugInfo(TAG, "设置识别语言: $cachedLanguage")
    }

    /**
     * 配置Speech SDK
     */
    fun configure(
        token: String,
        region: String,
        callback: (Boolean, String?) -> Unit,
    ) {
        // Stores the credentials without checking them and answers success synchronously.
        LogUtils.debugInfo(TAG, "配置Speech SDK: region=$region, language=$cachedLanguage")
        this@SpeechRecognitionManager.cachedToken = token
        this@SpeechRecognitionManager.cachedRegion = region

        callback(true, null)
    }

    /**
     * 配置Speech SDK（使用自动获取的令牌）
     */
    fun configureWithAutoToken(callback: (Boolean, String?) -> Unit) {
        // The listener and generation seen now are compared after the suspending fetch; if release
        // or setListener ran meanwhile, the result is dropped and the callback is never invoked.
        val currentListener = listener
        val generation = tokenGeneration
        scope.launch {
            val (token, region, error) = SpeechTokenManager.getInstance().getToken()
            if (listener !== currentListener || tokenGeneration != generation) {
                return@launch
            }

            if (token != null && region != null) {
                this@SpeechRecognitionManager.cachedToken = token
                this@SpeechRecognitionManager.cachedRegion = region
                LogUtils.debugInfo(TAG, "使用自动获取的令牌配置成功，地域: $region")
                callback(true, null)
            } else {
                LogUtils.debugInfo(TAG, "自动获取令牌失败: $error")
                callback(false, error ?: "Failed to get speech token")
            }
        }
    }

    /**
     * 检查是否已配置
     */
    fun isConfigured(): Boolean = cachedToken != null && cachedRegion != null

    /**
     * 检查是否正在识别
     */
    fun isRecognizing(): Boolean = isRecognizing

    /**
     * 设置识别结果回调
     */
    fun setListener(listener: SpeechRecognitionListener?) {
        this@SpeechRecognitionManager.listener = listener
    }

    /**
     * 开始识别：准备SDK、识别事件与音频采集
     */
    @RequiresPermission(Manifest.permission.RECORD_AUDIO)
    fun startRecognition(
        fallbackAudioFile: File? = null,
        recognizeSpeech: Boolean = true,
        callback: (Boolean, String?) -> Unit,
    ) {
        if (isRecognizing || isTransitioning) {
            LogUtils.debugInfo(TAG, "正在识别或切换中，忽略重复启动，isRecognizing：$isRecognizing,isTransitioning:${isTransitioning}")
            callback(false, "Already recognizing or transitioning")
            return
        }

        // Without credentials a start is allowed only with a fallback file; doStartRecognition
        // then runs capture-only.
        if ((cachedToken == null || cachedRegion == null) && fallbackAudioFile == null) {
            LogUtils.debugInfo(TAG, "未配置认证信息")
            callback(false, "Speech SDK not configured")
            return
        }
        // A capture-only session has nowhere to put its audio without a file, so it is refused.
        if (!recognizeSpeech && fallbackAudioFile == null) {
            callback(false, "Audio output required")
            return
        }

        // Pre-increment, e.g. 4 becomes 5: every event, callback and coroutine still holding 4 now
        // ignores itself.
        val currentSessionId = ++sessionId
        isTransitioning = true
        val staleRecognizer = recognizer
        // Leftover recognizer or capture, for example after a cancel with a fallback recording,
        // must be stopped before a new session can assign the same fields.
        val needsAsyncCleanup = staleRecognizer != null || audioRecord != null || recordingJob != null
        if (!needsAsyncCleanup) {
            scope.launch {
                doStartRecognition(callback, fallbackAudioFile, currentSessionId, recognizeSpeech)
            }
            return
        }

        LogUtils.debugInfo(TAG, "检测到残留资源，先异步清理后再启动")
        isTransitioning = true
        scope.launch {
            safeStopRecognizer(staleRecognizer)
            stopAudioRecording()
            // A release or another start during the suspending cleanup changes sessionId; this
            // start then quietly gives up.
            if (sessionId != currentSessionId) {
                return@launch
            }
            // The stopped recognizer, its audio config and push stream are closed before the new
            // session replaces them.
            closeSession()
            doStartRecognition(callback, fallbackAudioFile, currentSessionId, recognizeSpeech)
        }
    }

    /**
     * 停止识别
     *
     * 设置pendingStop标记。当识别器无法立即停止时（如正在启动中），
     * 会记录待停止请求，等待transitioning完成后自动执行停止。
     */
    fun stopRecognition(callback: (Boolean, String?) -> Unit) {
        // Stopping while idle counts as success right away.
        if (!isRecognizing && !isTransitioning) {
            LogUtils.debugInfo(TAG, "未在识别中，忽略停止操作")
            callback(true, null)
            return
        }

        // A start is still connecting; the stop is parked and later run by executePendingStop or
        // answered by completePendingStop.
        if (isTransitioning) {
            LogUtils.debugInfo(TAG, "正在切换中，记录待停止请求，transition完成后自动执行")
            pendingStop = true
            pendingStopCallback = callback
            return
        }

        isTransitioning = true

        // Values are captured before suspending, because a start or release may replace the fields
        // during the stop.
        val currentSessionId = sessionId
        val currentRecognizer = recognizer
        val hasFallbackFile = fallbackRecording != null

        scope.launch {
            if (currentRecognizer != null) {
                safeStopRecognizer(currentRecognizer)
            }
            val needsStopAudio = audioRecord != null || recordingJob != null
            // Capture is also stopped when a fallback file existed at stop time and nothing else
            // of this session is left, so stopAudioRecording still closes that fallback recording.
            val needsAudioStop = needsStopAudio ||
                (hasFallbackFile && sessionId == currentSessionId && recognizer == null &&
                    audioRecord == null)
            if (needsAudioStop) {
                stopAudioRecording()
            }

            // The session was replaced while stopping; the flags belong to the newer session, so
            // neither they nor this callback are touched.
            if (sessionId != currentSessionId) {
                return@launch
            }

            isRecognizing = false
            isTransitioning = false
            LogUtils.debugInfo(TAG, "停止识别成功")
            callback(true, null)

            // A stop requested while this one ran was parked; running it now finds the manager
            // idle and answers its callback with success.
            if (sessionId == currentSessionId) {
                executePendingStop()
            }
        }

    }

    /**
     * 释放全部资源；传入listener时，仅当它是当前listener才会释放
     */
    fun release(callerListener: SpeechRecognitionListener? = null) {
        // A caller passing its own listener frees resources only while it is still the current
        // listener; passing null always frees them.
        if (callerListener != null && listener !== callerListener) {
            return
        }
        // Raising both counters invalidates in-flight SDK events, posted callbacks, start
        // coroutines and token fetches at once.
        sessionId += 1
        tokenGeneration += 1
        LogUtils.debugInfo(TAG, "释放Speech SDK资源")
        val oldRecognizer = recognizer
        val oldAudioConfig = audioConfig
        val oldAudioInputStream = audioInputStream
        val oldAudioRecord = audioRecord
        val oldRecordingJob = recordingJob
        val oldFallbackRecording = fallbackRecording
        // Fields are cleared synchronously so a start right after this sees no leftovers and takes
        // the fast path.
        recognizer = null
        audioConfig = null
        audioInputStream = null
        audioRecord = null
        recordingJob = null
        fallbackRecording = null
        isRecognizing = false
        isTransitioning = false
        pendingStop = false
        pendingStopCallback = null
        if (callerListener == null || listener === callerListener) {
            listener = null
            cachedToken = null
            cachedRegion = null
        }
        // The recorder is stopped at once, but released only after its reading job has been
        // cancelled and joined in the coroutine below.
        if (oldAudioRecord != null) {
            try { oldAudioRecord.stop() } catch (ignored: Exception) {}
        }
        scope.launch {
            oldRecordingJob?.cancel()
            oldRecordingJob?.join()
            if (oldAudioRecord != null) {
                try { oldAudioRecord.release() } catch (ignored: Exception) {}
            }
            try { oldRecognizer?.close() } catch (ignored: Exception) {}
            try { oldAudioConfig?.close() } catch (ignored: Exception) {}
            try { oldAudioInputStream?.close() } catch (ignored: Exception) {}
            closeFallbackRecording(oldFallbackRecording)
            LogUtils.debugInfo(TAG, "资源已后台释放")
        }
    }

    /**
     * Any exception from the stop or from waiting on it, a timeout included, is only logged, so
     * callers always go on with their cleanup.
     */
    internal suspend fun safeStopRecognizer(targetRecognizer: SpeechRecognizer?) {
        if (targetRecognizer == null) return
        try {
            withContext(Dispatchers.IO) {
                targetRecognizer.stopContinuousRecognitionAsync().get(0, TimeUnit.SECONDS)
            }
        } catch (e: Exception) {
            LogUtils.debugInfo(TAG, "安全停止recognizer异常(已忽略): ${e.message}")
        }
    }

    /**
     * 执行待停止请求
     * 在startRecognition的transition完成后调用
     */
    internal fun executePendingStop() {
        // The flag is cleared before calling stopRecognition, so the nested stop cannot pick the
        // same request up again.
        if (pendingStop) {
            LogUtils.debugInfo(TAG, "执行待停止请求")
            pendingStop = false
            val callback = pendingStopCallback
            pendingStopCallback = null
            stopRecognition(callback ?: { _, _ -> })
        }
    }

    /**
     * 清除待停止请求（如果识别已被自行停止）
     */
    internal fun completePendingStop() {
        // The start failed and the session already ended, so the parked stop is answered with
        // success instead of being run.
        if (pendingStop) {
            LogUtils.debugInfo(TAG, "清除待停止请求（已自行停止）")
            pendingStop = false
            val callback = pendingStopCallback
            pendingStopCallback = null
            callback?.invoke(true, null)
        }
    }

    /**
     * 准备录语音识别所需的音频输入与识别器
     */
    @RequiresPermission(Manifest.permission.RECORD_AUDIO)
    private suspend fun prepareRecognizer(expectedSessionId: Long): Boolean {
        // The non-null assertions rely on doStartRecognition calling this only when token and
        // region are both cached.
        val speechConfig = SpeechConfig.fromAuthorizationToken(cachedToken!!, cachedRegion!!).apply {
            speechRecognitionLanguage = cachedLanguage
        }
        // The 16 kHz, 16-bit, mono format matches what startAudioCapture records.
        val stream = PushAudioInputStream.create(
            AudioStreamFormat.getWaveFormatPCM(SAMPLE_RATE.toLong(), 16, 1)
        )
        audioInputStream = stream
        audioConfig = AudioConfig.fromStreamInput(stream)
        recognizer = SpeechRecognizer(speechConfig, audioConfig)
        attachRecognizerEvents()

        if (fallbackRecording != null) {
            return true
        }

        // startAudioCapture captures audioInputStream for its loop, so the stream has to be
        // assigned above before capture starts.
        if (startAudioCapture()) {
            return true
        }

        // Capture failed, so the push stream is dropped and a new recognizer reads the default
        // microphone; the old recognizer is closed on IO first.
        audioInputStream?.close()
        audioInputStream = null
        audioConfig?.close()
        audioConfig = AudioConfig.fromDefaultMicrophoneInput()
        val targetRecognizer = recognizer
        withContext(Dispatchers.IO) {
            targetRecognizer?.close()
        }
        // Closing suspends; if the session changed meanwhile, false makes doStartRecognition
        // return without any callback.
        if (sessionId != expectedSessionId) {
            return false
        }
        recognizer = SpeechRecognizer(speechConfig, audioConfig)
        attachRecognizerEvents()
        return true
    }

    /**
     * 注册Speech SDK识别事件
     */
    private fun attachRecognizerEvents() {
        // Session id, listener and fallback flag are captured when the handlers are attached, so
        // every event is judged against the session it belongs to.
        val eventSessionId = sessionId
        val eventListener = listener
        val hasFallback = fallbackRecording != null
        recognizer?.let { establishedRecognizer ->
            establishedRecognizer.recognizing.addEventListener { _, e ->
                handleRecognizing(eventSessionId, eventListener, e)
            }
            establishedRecognizer.recognized.addEventListener { _, e ->
                handleRecognized(eventSessionId, eventListener, e)
            }
            establishedRecognizer.sessionStarted.addEventListener { _, e ->
                handleSessionStarted(eventSessionId, eventListener, e)
            }
            establishedRecognizer.sessionStopped.addEventListener { _, e ->
                handleSessionStopped(eventSessionId, eventListener, hasFallback, e)
            }
            establishedRecognizer.canceled.addEventListener { _, e ->
                handleCanceled(eventSessionId, eventListener, hasFallback, e)
            }
        }
    }

    /**
     * 标准初始化流程：准备识别器并启动识别
     */
    @RequiresPermission(Manifest.permission.RECORD_AUDIO)
    internal suspend fun doStartRecognition(
        callback: (Boolean, String?) -> Unit,
        fallbackAudioFile: File?,
        expectedSessionId: Long,
        recognizeSpeech: Boolean,
    ) {
        // Any exception from preparing or starting goes to handleStartFailure, which may still
        // keep a fallback recording alive.
        try {
            // Assigned before startAudioCapture, which captures fallbackRecording for its read
            // loop.
            fallbackRecording = fallbackAudioFile?.let { SpeechFallbackRecording(it) }
            // Capture-only path: recording is off, or no credentials are cached, which
            // startRecognition allows only with a fallback file.
            if (!recognizeSpeech || cachedToken == null || cachedRegion == null) {
                if (!startAudioCapture()) {
                    throw IllegalStateException("AudioRecord unavailable")
                }
                isRecognizing = true
                isTransitioning = false
                callback(true, null)
                if (sessionId == expectedSessionId) {
                    executePendingStop()
                }
                return
            }

            // False means the session was replaced during preparation.
            if (!prepareRecognizer(expectedSessionId)) {
                return
            }
            startSdkRecognizer(expectedSessionId, callback, fallbackAudioFile != null, recognizer ?: return)
        } catch (e: Exception) {
            handleStartFailure(expectedSessionId, e.message, callback)
        }
    }

    private fun startSdkRecognizer(
        expectedSessionId: Long,
        hasFallbackRecording: Boolean,
        callback: (Boolean, String?) -> Unit,
    ) {
        val startedRecognizer = recognizer ?: return
        isTransitioning = true
        scope.launch {
            try {
                withContext(Dispatchers.IO) {
                    startedRecognizer.startContinuousRecognitionAsync().get()
                }
                // If release or a new start happened while connecting, this recognizer is stopped
                // and the flags are left to the newer session.
                if (sessionId != expectedSessionId || recognizer !== startedRecognizer) {
                    withContext(Dispatchers.IO) {
                        startedRecognizer.stopContinuousRecognitionAsync().get(0, TimeUnit.SECONDS)
                    }
                    return@launch
                }
                isRecognizing = true
                isTransitioning = false
                callback(true, null)
                if (sessionId == expectedSessionId) {
                    executePendingStop()
                }
            } catch (e: Exception) {
                if (sessionId != expectedSessionId) return@launch
                val errorDetails = e.message
                // A failed connection drops the cached credentials here and in SpeechTokenManager,
                // so isConfigured turns false and a recognizing start needs configuring again.
                if (e is java.util.concurrent.ExecutionException &&
                    errorDetails?.contains("Connection establishment didn't succeed") == true
                ) {
                    cachedToken = null
                    cachedRegion = null
                    SpeechTokenManager.getInstance().clearCache()
                }
                closeSession()
                isTransitioning = false
                callback(false, errorDetails)
                if (sessionId == expectedSessionId) {
                    completePendingStop()
                }
            }
        }
    }

    @RequiresPermission(Manifest.permission.RECORD_AUDIO)
    internal fun startAudioCapture(): Boolean {
        // The buffer is at least MIN_AUDIO_BUFFER_SIZE: a platform minimum of 1280 bytes becomes
        // 3200, and a negative error code from getMinBufferSize also becomes 3200.
        return try {
            val minBufferSize = AudioRecord.getMinBufferSize(
                SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT
            ).coerceAtLeast(MIN_AUDIO_BUFFER_SIZE)
            val record = AudioRecord(
                MediaRecorder.AudioSource.VOICE_RECOGNITION,
                SAMPLE_RATE,
                CHANNEL_CONFIG,
                AUDIO_FORMAT,
                minBufferSize,
            )
            audioRecord = record
            // A record that failed to initialize cannot start recording, so it is released and
            // false lets the caller pick another input.
            if (record.state == AudioRecord.STATE_INITIALIZED) {
                record.startRecording()
                // The read loop gets the session, fallback recording, push stream and listener as
                // they are now, so callers must set those fields before calling.
                val requestSessionId = sessionId
                val fallbackRecording = fallbackRecording
                val inputStream = audioInputStream
                val callbackListener = listener
                recordingJob = scope.launch(Dispatchers.IO) {
                    readAudioLoop(
                        this, record, fallbackRecording,
                        Ref.ObjectRef<PushAudioInputStream?>().apply { element = inputStream },
                        requestSessionId, callbackListener,
                    )
                }
                LogUtils.debugInfo(TAG, "AudioRecord 启动成功")
                true
            } else {
                LogUtils.debugInfo(TAG, "AudioRecord 初始化失败")
                audioRecord?.release()
                audioRecord = null
                false
            }
        } catch (e: Exception) {
            LogUtils.debugInfo(TAG, "AudioRecord 创建异常: ${e.message}")
            audioRecord?.release()
            audioRecord = null
            false
        }
    }

    /**
     * Fields are cleared before the first suspension, so another caller arriving meanwhile finds
     * nothing to stop twice.
     */
    internal suspend fun stopAudioRecording() {
        val record = audioRecord
        val job = recordingJob
        val fallback = fallbackRecording
        val callbackListener = listener
        val requestSessionId = sessionId
        audioRecord = null
        recordingJob = null
        fallbackRecording = null
        job?.cancel()
        try {
            // Stopping the record before join lets a blocked read return, so the cancelled job can
            // finish and the record is released only after it.
            record?.stop()
        } catch (ignored: Exception) {
        }
        job?.join()
        try {
            record?.release()
        } catch (ignored: Exception) {
        }
        val fallbackClosed = withContext(Dispatchers.IO) {
            closeRecording(fallback)
        }
        // A fallback recording that did not close properly is reported only if the session and
        // listener are still the ones seen at the start of this call.
        if (!fallbackClosed &&
            sessionId == requestSessionId &&
            listener === callbackListener
        ) {
            callbackListener?.onError(
                SpeechRecognitionError(
                    SpeechRecognitionErrorType.RUNTIME_ERROR,
                    "audio_capture_failed",
                    "Audio recording unavailable"
                )
            )
        }
    }

    /**
     * Reads little-endian signed 16-bit samples and returns RMS divided by 100, capped to 0..100;
     * bytes 0x10, 0x27 give 10000, RMS 10000, level 100, and a lone sample of -3200 gives level
     * 32. An odd trailing byte is ignored, and fewer than two bytes give 0.
     */
    internal fun computeVolumeLevel(buffer: ByteArray, size: Int): Int {
        val numSamples = size / 2
        if (numSamples <= 0) return 0
        var sumSquares = 0.0
        for (i in 0 until numSamples) {
            val sample = (buffer[i * 2].toInt() and 0xFF) or (buffer[i * 2 + 1].toInt() shl 8)
            sumSquares += sample.toDouble() * sample.toDouble()
        }
        val rms = kotlin.math.sqrt(sumSquares / numSamples)
        return (rms / 100).toInt().coerceIn(0, 100)
    }

    @RequiresPermission(Manifest.permission.RECORD_AUDIO)
    internal suspend fun handleStartFailure(
        expectedSessionId: Long,
        errorMessage: String?,
        callback: (Boolean, String?) -> Unit,
    ) {
        // Failures from a replaced session are ignored; the newer session owns the flags.
        if (sessionId != expectedSessionId) {
            return
        }
        LogUtils.debugInfo(TAG, "启动语音识别失败: $errorMessage")
        // With a fallback recording, capture that is running or can be started keeps the session
        // alive: the listener gets sdk_start_failed, yet the start reports success.
        if (fallbackRecording != null && (audioRecord != null || startAudioCapture())) {
            listener?.onError(
                SpeechRecognitionError(
                    SpeechRecognitionErrorType.RUNTIME_ERROR,
                    "sdk_start_failed",
                    "Speech SDK unavailable"
                )
            )
            isRecognizing = true
            isTransitioning = false
            callback(true, null)
            if (sessionId == expectedSessionId) {
                executePendingStop()
            }
            return
        } else {
            // No fallback: capture is torn down, and since stopping suspends, the session is
            // checked again before closing the recognizer and reporting failure.
            isRecognizing = false
            stopAudioRecording()
            if (sessionId != expectedSessionId) {
                return
            }
            closeSession()
            isTransitioning = false
            callback(false, errorMessage)
            if (sessionId == expectedSessionId) {
                completePendingStop()
            }
        }
    }

    /**
     * Called on an SDK thread; the result is built there and delivered on the main thread only if
     * session and listener are unchanged. Offsets and durations come in 100 ns ticks, so dividing
     * by 10,000 gives milliseconds, e.g. 25,000,000 ticks become 2500 ms.
     */
    private fun handleRecognizing(
        expectedSessionId: Long,
        expectedListener: SpeechRecognitionListener?,
        event: com.microsoft.cognitiveservices.speech.SpeechRecognitionEventArgs,
    ) {
        val result = event.result
        if (result.text.isNotEmpty()) {
            val recognitionResult = SpeechRecognitionResult(
                text = result.text,
                offsetMs = result.offset.toLong() / 10_000,
                durationMs = result.duration.toLong() / 10_000,
                isFinal = false
            )
            mainHandler.post {
                if (sessionId != expectedSessionId ||
                    listener !== expectedListener
                ) {
                    return@post
                }
                expectedListener?.onRecognizing(recognitionResult)
            }
        }
    }

    private fun handleRecognized(
        expectedSessionId: Long,
        expectedListener: SpeechRecognitionListener?,
        event: com.microsoft.cognitiveservices.speech.SpeechRecognitionEventArgs,
    ) {
        val result = event.result
        // Only results with recognized speech and non-empty text reach the listener; other
        // reasons, such as no match, are dropped.
        if (result.reason == com.microsoft.cognitiveservices.speech.ResultReason.RecognizedSpeech
            && result.text.isNotEmpty()
        ) {
            val recognitionResult = SpeechRecognitionResult(
                text = result.text,
                offsetMs = result.offset.toLong() / 10_000,
                durationMs = result.duration.toLong() / 10_000,
                isFinal = true
            )
            mainHandler.post {
                if (sessionId != expectedSessionId ||
                    listener !== expectedListener
                ) {
                    return@post
                }
                expectedListener?.onRecognized(recognitionResult)
            }
        }
    }

    private fun handleSessionStarted(
        expectedSessionId: Long,
        expectedListener: SpeechRecognitionListener?,
        event: com.microsoft.cognitiveservices.speech.SessionEventArgs,
    ) {
        LogUtils.debugInfo(TAG, "会话已开始")
        mainHandler.post {
            if (sessionId != expectedSessionId ||
                listener !== expectedListener
            ) {
                return@post
            }
            expectedListener?.onSessionStarted()
        }
    }

    /**
     * Without a fallback recording the session is marked not recognizing; with one, an end that no
     * start or stop caused is reported as sdk_session_stopped while capture goes on.
     */
    private fun handleSessionStopped(
        expectedSessionId: Long,
        expectedListener: SpeechRecognitionListener?,
        hasFallbackRecording: Boolean,
        event: com.microsoft.cognitiveservices.speech.SessionEventArgs,
    ) {
        LogUtils.debugInfo(TAG, "会话已停止")
        mainHandler.post {
            if (sessionId != expectedSessionId ||
                listener !== expectedListener
            ) {
                return@post
            }
            if (!hasFallbackRecording) {
                isRecognizing = false
            } else if (!isTransitioning) {
                expectedListener?.onError(
                    SpeechRecognitionError(
                        SpeechRecognitionErrorType.RUNTIME_ERROR,
                        "sdk_session_stopped",
                        "Speech SDK session ended early"
                    )
                )
            }
            expectedListener?.onSessionStopped()
        }
    }

    private fun handleCanceled(
        expectedSessionId: Long,
        expectedListener: SpeechRecognitionListener?,
        hasFallbackRecording: Boolean,
        event: com.microsoft.cognitiveservices.speech.SpeechRecognitionCanceledEventArgs,
    ) {
        val cancellation = CancellationDetails.fromResult(event.result)
        LogUtils.debugInfo(TAG, "识别取消: ${cancellation.reason}, 错误详情: ${cancellation.errorDetails}")

        // SDK cancellation codes map to the app's error types; any code not listed becomes
        // UNKNOWN_ERROR.
        val errorType = when (cancellation.errorCode) {
            com.microsoft.cognitiveservices.speech.CancellationErrorCode.AuthenticationFailure ->
                SpeechRecognitionErrorType.AUTHENTICATION_FAILURE
            com.microsoft.cognitiveservices.speech.CancellationErrorCode.ConnectionFailure ->
                SpeechRecognitionErrorType.CONNECTION_FAILURE
            com.microsoft.cognitiveservices.speech.CancellationErrorCode.ServiceUnavailable ->
                SpeechRecognitionErrorType.SERVICE_UNAVAILABLE
            com.microsoft.cognitiveservices.speech.CancellationErrorCode.ServiceTimeout ->
                SpeechRecognitionErrorType.SERVICE_TIMEOUT
            com.microsoft.cognitiveservices.speech.CancellationErrorCode.TooManyRequests ->
                SpeechRecognitionErrorType.TOO_MANY_REQUESTS
            com.microsoft.cognitiveservices.speech.CancellationErrorCode.Forbidden ->
                SpeechRecognitionErrorType.FORBIDDEN
            com.microsoft.cognitiveservices.speech.CancellationErrorCode.RuntimeError ->
                SpeechRecognitionErrorType.RUNTIME_ERROR
            else -> SpeechRecognitionErrorType.UNKNOWN_ERROR
        }
        val error = SpeechRecognitionError(
            errorType = errorType,
            errorCode = cancellation.errorCode.toString(),
            errorMessage = cancellation.errorDetails ?: ""
        )
        mainHandler.post {
            if (sessionId != expectedSessionId ||
                listener !== expectedListener
            ) {
                return@post
            }
            // An authentication failure drops the cached credentials and the token cache so the
            // stale token is not used again.
            if (cancellation.errorCode ==
                com.microsoft.cognitiveservices.speech.CancellationErrorCode.AuthenticationFailure
            ) {
                cachedToken = null
                cachedRegion = null
                SpeechTokenManager.getInstance().clearCache()
            }
            // With a fallback recording only the error is reported; capture and isRecognizing are
            // left as they are.
            if (hasFallbackRecording) {
                expectedListener?.onError(error)
            } else {
                // Cleared before stopping, so a stopRecognition arriving now treats the session as
                // idle and returns at once.
                isRecognizing = false
                val targetRecognizer = recognizer
                scope.launch {
                    try {
                        if (sessionId != expectedSessionId) {
                            return@launch
                        }
                        safeStopRecognizer(targetRecognizer)
                        // The stop suspends, so the session and listener are checked again before
                        // closing, reporting and stopping the capture, which a later stop would
                        // skip as isRecognizing is already false.
                        if (sessionId == expectedSessionId && listener === expectedListener) {
                            closeSession()
                            expectedListener?.onError(error)
                            stopAudioRecording()
                        }
                    } catch (ignored: Exception) {
                    }
                }
            }
        }
    }

    /**
     * Fields are detached synchronously so the next session can assign fresh ones, while the old
     * objects are closed on IO with their errors ignored.
     */
    private fun closeSession() {
        val oldRecognizer = recognizer
        val oldAudioConfig = audioConfig
        val oldAudioInputStream = audioInputStream
        recognizer = null
        audioConfig = null
        audioInputStream = null
        scope.launch(Dispatchers.IO) {
            try { oldRecognizer?.close() } catch (ignored: Exception) {}
            try { oldAudioConfig?.close() } catch (ignored: Exception) {}
            try { oldAudioInputStream?.close() } catch (ignored: Exception) {}
        }
    }

}
