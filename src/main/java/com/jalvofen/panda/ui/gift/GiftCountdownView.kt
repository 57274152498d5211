/*
 * Shows a countdown toward an end time and hides itself when the time runs out. setEndTime stores
 * the end, makes the view visible and starts a one-second CountDownTimer, which writes minutes and
 * seconds into the label while the view is visible. Becoming invisible cancels the timer. Becoming
 * visible again starts a new timer for the remaining time, unless the end has already passed.
 * Detaching from the window cancels the timer and drops it.
 */
package com.jalvofen.panda.ui.gift

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.jalvofen.panda.R

class GiftCountdownView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var countdownTimer: LabelCountdownTimer? = null
    private val timeLabel: TextView by lazy { findViewById(R.id.timeLabel) }

    /**
     * Null until setEndTime is called; onVisibilityChanged uses it to restart the countdown.
     */
    private var endTime: Long? = null

    // Ticks every second and refreshes the label while the view is visible
    private class LabelCountdownTimer(val countdownView: GiftCountdownView, millisInFuture: Long) : CountDownTimer(millisInFuture, 1000L) {
        override fun onTick(millisUntilFinished: Long) {
            if (countdownView.visibility == VISIBLE) {
                // Whole seconds left, rounded down, e.g. 125400 ms gives 125.
                countdownView.updateTimeLabel(millisUntilFinished / 1000)
            }
        }

        override fun onFinish() {
            countdownView.timeLabel.text = "\u231b 00:00"
            // At zero the label is reset and the view hides itself.
            countdownView.visibility = View.GONE
        }
    }

    private fun updateTimeLabel(secondsUntilFinished: Long) {
        // e.g. 125 seconds shows 02:05; minutes are not capped at 59, so 4500 seconds shows 75:00.
        val minutes = secondsUntilFinished / 60
        val seconds = secondsUntilFinished % 60

        timeLabel.text = "\u231b\ufe0f ${String.format("%02d:%02d", minutes, seconds)}"
    }


    init {
        inflate(context, R.layout.layout_gift_countdown_view, this)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility != VISIBLE){
            countdownTimer?.cancel()
        }else {
            endTime?.let {
                // 如果开始的时候就已经过时
                if (System.currentTimeMillis() >= it){
                    return
                }
                // The previous timer is cancelled first so that only one timer updates the label.
                countdownTimer?.cancel()
                val timeDiff = it - System.currentTimeMillis()
                val timeCount = LabelCountdownTimer(this, timeDiff)
                countdownTimer = timeCount
                countdownTimer?.start()
            }
        }
    }

    fun setEndTime(endTime: Long) {
        this.endTime = endTime
        // Making the view visible may already start a timer through onVisibilityChanged; the
        // cancel below replaces that timer.
        this.visibility = View.VISIBLE
        countdownTimer?.cancel()
        val timeDiff = endTime - System.currentTimeMillis()
        val timeCount = LabelCountdownTimer(this, timeDiff)
        countdownTimer = timeCount
        countdownTimer?.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        countdownTimer?.cancel()
        countdownTimer = null
    }
}
