/*
 * Bottom input bar whose behavior rests on a few flags: locked blocks all input and routes taps to
 * onLockedClick, voiceMode swaps the keyboard for a hold-to-talk panel, recording tracks a press
 * on the record button, and stopHeld pins the STOP button. Text changes feed back into the right
 * button through applyRightButton. Recording goes through SpeechRecognitionManager, whose
 * callbacks are posted to the view, where showVoiceText merges recognized phrases into the field.
 * Callers call release when done so the manager drops this listener.
 */
package com.jalvofen.panda.ui.view

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.isVisible
import com.blankj.utilcode.util.KeyboardUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.R
import com.jalvofen.panda.app.speech.SimpleSpeechRecognitionListener
import com.jalvofen.panda.app.speech.SpeechRecognitionError
import com.jalvofen.panda.app.speech.SpeechRecognitionManager
import com.jalvofen.panda.app.speech.SpeechRecognitionResult
import com.jalvofen.panda.databinding.ViewFennevanInputBinding

/**
 * 底部输入栏：文本输入、发送/停止/语音按钮，以及与软键盘同高的语音面板（按住说话）。
 *
 * The right button follows the text (SEND with text, VOICE without) unless a caller set STOP,
 * which holds until [resetButtonToAutoState].
 */
class FennevanInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    enum class RightButtonState { VOICE, SEND, STOP }

    private val logTag = "FennevanInputView"
    private val binding = ViewFennevanInputBinding.inflate(LayoutInflater.from(context), this, true)

    val editTextView: AppCompatEditText get() = binding.editText

    /**
     * Used only in the log line written when the lock state changes.
     */
    private var questionId = ""
    private var locked = false
    private var voiceMode = false
    private var recording = false
    private var stopHeld = false
    /**
     * A 260dp default until setVoicePanelHeight supplies the keyboard height; at density 2.75 this
     * is 715 px.
     */
    private var voicePanelHeight = (260 * resources.displayMetrics.density).toInt()
    /** Text present before a recording started; recognized phrases are appended after it. */
    private var textBeforeVoice = ""

    private var onSendClick: ((String) -> Unit)? = null
    private var onStopClick: (() -> Unit)? = null
    private var onLockedClick: (() -> Unit)? = null
    private var onVoicePanelVisibilityChanged: ((Boolean, Int) -> Unit)? = null

    /**
     * Each callback posts its work so that view changes run on the view's thread.
     */
    private val speechListener = object : SimpleSpeechRecognitionListener() {
        override fun onRecognizing(result: SpeechRecognitionResult) {
            post { showVoiceText(result.text, false) }
        }

        override fun onRecognized(result: SpeechRecognitionResult) {
            post { showVoiceText(result.text, true) }
        }

        override fun onAudioLevel(level: Int) {
            post { binding.waveformView.handleVolume(level) }
        }

        override fun onError(error: SpeechRecognitionError) {
            LogUtils.debugInfo(logTag, "语音识别出错: ${error.errorType} ${error.errorMessage}")
            // An error ends the recording state but keeps any text already recognized in the
            // field.
            post { endRecording() }
        }
    }

    /**
     * The panel, keyboard button and lock animation start hidden; the animation repeats without
     * end (-1) once shown.
     */
    init {
        binding.voicePanelLayout.isVisible = false
        binding.keyboardButton.isVisible = false
        binding.lottieView.isVisible = false
        binding.lottieView.setAnimation("lottie/followup_unlock.json")
        binding.lottieView.repeatCount = -1
        binding.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Typing updates the right button unless STOP is held; the panel's send button is
                // enabled only when there is text.
                if (!stopHeld) applyRightButton(autoState())
                binding.voiceSendButton.isEnabled = !s.isNullOrEmpty()
            }
        })
        binding.sendButton.setOnClickListener { send() }
        binding.voiceSendButton.setOnClickListener {
            // Sending from the panel is ignored while a recording runs, as is clearing below.
            if (!recording) send()
        }
        binding.stopButton.setOnClickListener { onStopClick?.invoke() }
        binding.voiceButton.setOnClickListener { if (locked) onLockedClick?.invoke() else openVoicePanel() }
        binding.keyboardButton.setOnClickListener { showKeyboard() }
        binding.voiceClearButton.setOnClickListener {
            if (!recording) binding.editText.text?.clear()
        }
        setupRecordButton()
        // Taps on the bar itself only matter when locked; onInterceptTouchEvent then routes every
        // child touch here.
        setOnClickListener { if (locked) onLockedClick?.invoke() }
        binding.editText.setOnFocusChangeListener { _, hasFocus ->
            if (locked && hasFocus) {
                binding.editText.clearFocus()
                onLockedClick?.invoke()
            }
        }
        applyRightButton(autoState())
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupRecordButton() {
        binding.voiceRecordButton.setOnTouchListener { _, event ->
            when (event.action) {
                // A press starts and a release or cancel stops; returning true consumes the
                // gesture, so the button gets no click.
                MotionEvent.ACTION_DOWN -> startRecording()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> stopRecording()
            }
            true
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // 锁定时拦截全部触摸，点击交给自身的点击回调
        return if (locked) true else super.onInterceptTouchEvent(ev)
    }

    fun setQuestionId(questionId: String) {
        this.questionId = questionId
    }

    /**
     * Locking also hides the voice panel, which stops a running recording, and clears the text;
     * toggling focusability keeps the field from being edited while locked.
     */
    fun setLocked(locked: Boolean) {
        this.locked = locked
        LogUtils.debugInfo(logTag, "设置锁定状态: locked=$locked, questionId=$questionId")
        val editText = binding.editText
        editText.isFocusable = !locked
        editText.isFocusableInTouchMode = !locked
        if (locked) {
            hideVoicePanel()
            editText.setText("")
            editText.hint = context.getString(R.string.unlock_unlimited_followups)
            binding.lottieView.isVisible = true
            binding.lottieView.playAnimation()
        } else {
            editText.hint = context.getString(R.string.ask_follow_up)
            binding.lottieView.pauseAnimation()
            binding.lottieView.isVisible = false
        }
    }

    fun isLocked(): Boolean = locked

    fun isInVoiceMode(): Boolean = voiceMode

    fun isVoicePanelVisible(): Boolean = binding.voicePanelLayout.isVisible

    fun setHint(@StringRes resId: Int) {
        // Ignored while locked so the unlock hint stays.
        if (!locked) binding.editText.setHint(resId)
    }

    fun setOnSendClick(callback: (String) -> Unit) {
        onSendClick = callback
    }

    fun setOnStopClick(callback: () -> Unit) {
        onStopClick = callback
    }

    fun setOnLockedClick(callback: () -> Unit) {
        onLockedClick = callback
    }

    fun setOnVoicePanelVisibilityChanged(callback: (Boolean, Int) -> Unit) {
        onVoicePanelVisibilityChanged = callback
    }

    fun clearText() {
        binding.editText.text?.clear()
    }

    /**
     * 语音面板与软键盘同高；面板显示中时立即生效。
     */
    fun setVoicePanelHeight(height: Int) {
        // Zero or negative heights are ignored and the previous height is kept.
        if (height <= 0) return
        voicePanelHeight = height
        if (isVoicePanelVisible()) {
            binding.voicePanelLayout.layoutParams = binding.voicePanelLayout.layoutParams.apply { this.height = height }
        }
    }

    fun setRightButtonState(state: RightButtonState) {
        // Only STOP is sticky; setting SEND or VOICE clears the hold, and that state lasts only
        // until the next text change.
        stopHeld = state == RightButtonState.STOP
        applyRightButton(state)
    }

    fun resetButtonToAutoState() {
        stopHeld = false
        applyRightButton(autoState())
    }

    fun showKeyboard() {
        if (locked) return
        hideVoicePanel()
        binding.editText.requestFocus()
        KeyboardUtils.showSoftInput(binding.editText)
    }

    /**
     * A tap outside this view closes the keyboard and, when no recording runs, the voice panel.
     */
    fun handleOutsideTouch(ev: MotionEvent) {
        val rect = Rect()
        // Returns when the view is not on screen or the touch lands inside it; raw coordinates are
        // compared because the rect is in screen coordinates.
        if (!getGlobalVisibleRect(rect) || rect.contains(ev.rawX.toInt(), ev.rawY.toInt())) return
        // Without an Activity context the method returns here, so neither focus nor the panel is
        // touched.
        if (KeyboardUtils.isSoftInputVisible(context as? android.app.Activity ?: return)) {
            KeyboardUtils.hideSoftInput(binding.editText)
        }
        binding.editText.clearFocus()
        // The panel stays open during a recording so a press in progress is not cut off.
        if (!recording) hideVoicePanel()
    }

    /**
     * Resets local state and detaches this listener from the manager without calling
     * stopRecognition.
     */
    fun release() {
        recording = false
        binding.waveformView.stopAnimation()
        binding.lottieView.cancelAnimation()
        SpeechRecognitionManager.release(speechListener)
    }

    private fun send() {
        if (locked) {
            onLockedClick?.invoke()
            return
        }
        // Empty text is passed on as well; the callback decides what to do with it.
        onSendClick?.invoke(binding.editText.text?.toString() ?: "")
    }

    private fun autoState(): RightButtonState =
        if (binding.editText.text.isNullOrEmpty()) RightButtonState.VOICE else RightButtonState.SEND

    private fun applyRightButton(state: RightButtonState) {
        binding.sendButton.isVisible = state == RightButtonState.SEND
        binding.stopButton.isVisible = state == RightButtonState.STOP
        // In voice mode the voice button stays hidden because the panel is already open, so VOICE
        // shows no button there.
        binding.voiceButton.isVisible = state == RightButtonState.VOICE && !voiceMode
    }

    private fun openVoicePanel() {
        XXPermissions.with(context).permission(Manifest.permission.RECORD_AUDIO).request(object : OnPermissionCallback {
            override fun onGranted(permissions: List<String>, allGranted: Boolean) {
                // Shows the panel only when every permission was granted and the bar was not
                // locked while the request was pending.
                if (allGranted && !locked) showVoicePanel()
            }
        })
    }

    private fun showVoicePanel() {
        KeyboardUtils.hideSoftInput(binding.editText)
        binding.editText.clearFocus()
        voiceMode = true
        binding.voicePanelLayout.layoutParams = binding.voicePanelLayout.layoutParams.apply { height = voicePanelHeight }
        binding.voicePanelLayout.isVisible = true
        binding.keyboardButton.isVisible = true
        // Reapplied so the voice button hides now that voiceMode is set.
        applyRightButton(if (stopHeld) RightButtonState.STOP else autoState())
        onVoicePanelVisibilityChanged?.invoke(true, voicePanelHeight)
    }

    private fun hideVoicePanel() {
        // Does nothing when already hidden, so the visibility callback fires only on a real
        // change.
        if (!binding.voicePanelLayout.isVisible) return
        if (recording) stopRecording()
        voiceMode = false
        binding.voicePanelLayout.isVisible = false
        binding.keyboardButton.isVisible = false
        applyRightButton(if (stopHeld) RightButtonState.STOP else autoState())
        onVoicePanelVisibilityChanged?.invoke(false, 0)
    }

    @SuppressLint("MissingPermission")
    private fun startRecording() {
        // Guards against a repeated press and against recording while locked.
        if (recording || locked) return
        recording = true
        // A snapshot of the field that each final phrase extends: "hi" followed by the final
        // phrase "there" gives "hi there".
        textBeforeVoice = binding.editText.text?.toString() ?: ""
        binding.holdToSpeakLabel.isVisible = false
        binding.waveformView.startAnimation()
        SpeechRecognitionManager.setListener(speechListener)
        // Wrapped in a lambda so it can run at once or after the token is configured.
        val start = {
            SpeechRecognitionManager.startRecognition { success, error ->
                if (!success) {
                    LogUtils.debugInfo(logTag, "语音识别启动失败: $error")
                    post { endRecording() }
                }
            }
        }
        if (SpeechRecognitionManager.isConfigured()) {
            start()
        } else {
            // Without configuration a token is fetched first; a failure ends the recording state.
            SpeechRecognitionManager.configureWithAutoToken { success, error ->
                // 松手早于令牌返回时不再启动
                if (success && recording) start() else post { endRecording() }
                if (!success) LogUtils.debugInfo(logTag, "语音令牌获取失败: $error")
            }
        }
    }

    private fun stopRecording() {
        if (!recording) return
        // The state ends at once; the callback ends it again after the recognizer stops, which
        // only sets the same values.
        SpeechRecognitionManager.stopRecognition { _, _ -> post { endRecording() } }
        endRecording()
    }

    /**
     * The field's text stays, and the next press takes it as its new prefix.
     */
    private fun endRecording() {
        recording = false
        binding.waveformView.stopAnimation()
        binding.holdToSpeakLabel.isVisible = true
    }

    /**
     * Partial results replace the pending phrase; a final one is kept and later phrases follow it.
     */
    private fun showVoiceText(text: String, isFinal: Boolean) {
        // Empty results change nothing, so the field is never cleared by recognition.
        if (text.isEmpty()) return
        // With the prefix "Solve" and the partial "for x" this gives "Solve for x"; a later
        // partial replaces "for x" because the prefix only changes on a final result.
        val joined = if (textBeforeVoice.isEmpty()) text else "$textBeforeVoice $text"
        binding.editText.setText(joined)
        // Moves the cursor to the end of the merged text.
        binding.editText.setSelection(joined.length)
        if (isFinal) textBeforeVoice = joined
    }
}
