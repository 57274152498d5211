package com.jalvofen.panda.ui.login

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.jalvofen.panda.R
import com.jalvofen.panda.databinding.ViewLoginSubjectTypewriterBinding

/**
 * 登录页的科目打字机：逐字打出一个科目名，停留后逐字删除，再换下一个科目，光标一直闪烁。
 * Runs only while attached to a window.
 */
class LoginSubjectTypewriterView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val binding = ViewLoginSubjectTypewriterBinding.inflate(LayoutInflater.from(context), this)

    private val subjects = listOf(
        R.string.ob_subject_math,
        R.string.ob_subject_science,
        R.string.ob_subject_business,
        R.string.ob_subject_medicine,
        R.string.ob_subject_social,
        R.string.ob_subject_arts,
    ).map { context.getString(it) }

    private var subjectIndex = 0
    private var shown = 0
    private var deleting = false

    private val typeStep = object : Runnable {
        override fun run() {
            val subject = subjects[subjectIndex]
            val delay: Long
            if (!deleting) {
                shown++
                // Fully typed: hold, then start deleting.
                if (shown >= subject.length) deleting = true
                delay = if (deleting) HOLD_MS else TYPE_MS
            } else {
                shown--
                if (shown <= 0) {
                    deleting = false
                    subjectIndex = (subjectIndex + 1) % subjects.size
                }
                delay = if (deleting) DELETE_MS else TYPE_MS
            }
            binding.tvSubject.text = subject.take(shown)
            postDelayed(this, delay)
        }
    }

    private val blink = object : Runnable {
        override fun run() {
            binding.viewCursor.visibility =
                if (binding.viewCursor.visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
            postDelayed(this, BLINK_MS)
        }
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        removeCallbacks(typeStep)
        removeCallbacks(blink)
        post(typeStep)
        postDelayed(blink, BLINK_MS)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(typeStep)
        removeCallbacks(blink)
        super.onDetachedFromWindow()
    }

    private companion object {
        const val TYPE_MS = 120L
        const val DELETE_MS = 60L
        const val HOLD_MS = 1200L
        const val BLINK_MS = 500L
    }
}
