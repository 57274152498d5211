/*
 * Wraps a follow-up text field that can be locked behind a purchase; the isLocked setter switches
 * hint, padding, focusability and a looping Lottie animation between the two states. While locked,
 * the layout intercepts touches so taps reach its own click listener and the locked-click
 * callback. Once attached, it subscribes to a boolean "vip_buy_status" event on the view tree's
 * lifecycle owner, and a true value while locked clears the lock and calls the unlock callback.
 */
package com.jalvofen.panda.ui.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.airbnb.lottie.LottieAnimationView
import com.hjq.shape.view.ShapeEditText
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger

class FollowupInputView @JvmOverloads constructor(
    context: Context, 
    attrs: AttributeSet? = null, 
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val logTag = "FollowupInputView"
    
    var editText: ShapeEditText? = null
        private set
    private var lottieView: LottieAnimationView? = null
    
    // 锁定状态
    var isLocked: Boolean = false
        set(value) {
            // Assigning the value it already holds returns here, so the lock event and the text
            // clear only happen on a real change.
            if (field == value) return
            
            if (value) {
                FirebaseLogger.logEvent("Followup_FreeLimit_Lock")   // 🔒 跟进问题次数锁住
            }
            
            field = value
            LogUtils.debugInfo(logTag, "设置限制状态: locked=$value")
            
            // 更新EditText状态
            editText?.let { editText ->
                if (value) {
                    // 锁定状态：禁用所有交互
                    editText.isFocusable = false
                    editText.isFocusableInTouchMode = false
                    editText.isClickable = false
                    editText.hint = editText.context.getString(R.string.unlock_unlimited_followups)
                    // Clearing the text fires the text watcher, so the text callback receives an
                    // empty string; unlocking does not bring the text back.
                    editText.setText("")
                    // 让出左侧空间给 Lottie 图标
                    editText.setPadding(dpToPx(40), editText.paddingTop, editText.paddingRight, editText.paddingBottom)
                } else {
                    // 解锁状态：恢复正常交互
                    editText.isFocusable = true
                    editText.isFocusableInTouchMode = true
                    editText.isClickable = true
                    editText.hint = editText.context.getString(R.string.ask_follow_up)
                    // 恢复左侧内边距
                    editText.setPadding(dpToPx(12), editText.paddingTop, editText.paddingRight, editText.paddingBottom)
                }
            }
            
            // 更新Lottie动画状态
            lottieView?.let { lottie ->
                lottie.visibility = if (value) View.VISIBLE else View.GONE
                if (value) {
                    lottie.playAnimation()
                } else {
                    lottie.pauseAnimation()
                }
            }
        }
    
    // 回调
    private var onLockedClickCallback: (() -> Unit)? = null
    private var onTextChangedCallback: ((String) -> Unit)? = null
    private var onUnlockCallback: (() -> Unit)? = null
    
    /**
     * Set only once the bus subscription exists, so later reattachments don't subscribe again.
     */
    private var vipObserverRegistered = false

    init {
        initViews()
    }
    
    private fun dpToPx(dp: Int): Int {
        // Rounds to the nearest pixel: 12 dp at density 2.625 gives 31.5 + 0.5 = 32 px.
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }
    
    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_followup_input, this, true)
        
        editText = findViewById(R.id.followupEditText)
        lottieView = findViewById(R.id.followupLottieView)
        
        // 设置Lottie动画，无限循环
        lottieView?.apply {
            setAnimation("lottie/followup_unlock.json")
            repeatCount = -1
        }
        
        // 设置监听器
        editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // A null Editable is reported as an empty string.
                onTextChangedCallback?.invoke(s?.toString() ?: "")
            }
        })
        
        // 设置点击事件
        setOnClickListener {
            // Does nothing when unlocked; while locked, taps on the field arrive here because
            // onInterceptTouchEvent claims them.
            if (isLocked) {
                LogUtils.debugInfo(logTag, "锁定状态点击，触发回调")
                onLockedClickCallback?.invoke()
                FirebaseLogger.logEvent("Followup_FreeLimit_Click")
            }
        }
        
        // Fallback if the field gains focus while locked: focus is dropped and the callback runs,
        // without the analytics event.
        editText?.setOnFocusChangeListener { _, hasFocus ->
            if (isLocked && hasFocus) {
                // 锁定状态下获得焦点时，清除焦点并触发回调
                editText?.clearFocus()
                onLockedClickCallback?.invoke()
            }
        }
    }

    /**
     * Returning true while locked routes the whole gesture to this layout, so the EditText never
     * receives it.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // 锁定状态下拦截所有触摸事件，防止子View（如EditText）处理事件
        return if (isLocked) true else super.onInterceptTouchEvent(ev)
    }

    private fun registerVipObserver() {
        if (vipObserverRegistered) return
        
        // Without a lifecycle owner nothing is registered, and the next attach tries again.
        val lifecycleOwner = findViewTreeLifecycleOwner() ?: return
        
        // 监听生命周期，确保在CREATE时注册
        lifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                // A newly added observer is stepped up to the owner's current state, so ON_CREATE
                // arrives at once if the owner is already created.
                if (event == Lifecycle.Event.ON_CREATE && !vipObserverRegistered) {
                    LiveEventBus.get("vip_buy_status", Boolean::class.java)
                        .observe(lifecycleOwner) { status ->
                            if (status == true && isLocked) {
                                LogUtils.debugInfo(logTag, "✅ VIP购买成功，通知外部解除追问锁定")
                                // Only a true status while locked acts; the setter restores the
                                // field before the unlock callback runs.
                                isLocked = false
                                onUnlockCallback?.invoke()
                            }
                        }
                    vipObserverRegistered = true
                }
            }
        })
    }
    
    // 公共方法
    fun setOnLockedClickCallback(callback: () -> Unit) {
        onLockedClickCallback = callback
    }
    
    fun setOnTextChangedCallback(callback: (String) -> Unit) {
        onTextChangedCallback = callback
    }
    
    fun setOnUnlockCallback(callback: () -> Unit) {
        onUnlockCallback = callback
    }
    
    fun getText(): String {
        // The text is trimmed, so "  why?  " becomes "why?"; the result is empty if the field is
        // missing.
        return editText?.text?.toString()?.trim() ?: ""
    }
    
    fun clearText() {
        editText?.text?.clear()
    }
    
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration waits for attachment because the lifecycle owner is looked up through the
        // attached view tree.
        registerVipObserver()
    }
}
