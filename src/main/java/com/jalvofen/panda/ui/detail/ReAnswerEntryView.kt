/*
 * Shows or hides a re-answer entry and opens the re-answer dialog on tap. bind stores the config
 * and, when given a lifecycle owner, subscribes to the bus event. Each event then decides
 * visibility together with the config. Before bind runs, taps do nothing and any visibility update
 * hides the view.
 */
package com.jalvofen.panda.ui.detail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.jalvofen.panda.R
import com.jalvofen.panda.databinding.ViewReanswerEntryBinding
import com.jalvofen.panda.ui.dialog.ReAnswerBottomSheetDialog
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * 答案下方的“重新作答”入口，点击打开重答弹窗。
 *
 * It is shown only where the page allows re-answer ([ReAnswerConfig.isReAnswerHidden] false), and
 * follows the `event_hide_re_answer` bus event (true = solving finished).
 */
class ReAnswerEntryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding = ViewReanswerEntryBinding.inflate(LayoutInflater.from(context), this, true)
    private var config: ReAnswerConfig? = null

    init {
        binding.layoutReAnswer.setOnClickListener { onEntryClick() }
    }

    /**
     * A null owner stores the config but subscribes to nothing, so visibility then changes only
     * through direct calls to updateVisibilityWithEvent.
     */
    fun bind(config: ReAnswerConfig, owner: LifecycleOwner?) {
        this.config = config
        owner ?: return
        LiveEventBus.get("event_hide_re_answer", Boolean::class.java).observe(owner) { show ->
            updateVisibilityWithEvent(show)
        }
    }

    /**
     * Visible only when the event says so and a config exists with isReAnswerHidden false; without
     * a config the view is always hidden.
     */
    fun updateVisibilityWithEvent(visible: Boolean) {
        val allowed = config?.isReAnswerHidden == false
        visibility = if (visible && allowed) VISIBLE else GONE
    }

    private fun onEntryClick() {
        val config = config ?: return
        // attemptCount is read at tap time. With MAX_ATTEMPTS at 3, a count of 3 or more shows the
        // toast instead of the dialog.
        if (config.attemptCount() >= MAX_ATTEMPTS) {
            ToastUtils.showShort(StringUtils.getString(R.string.max_2_regenerations_per_question))
            return
        }
        ReAnswerBottomSheetDialog.show(config.activity, config.questionId, config.answerId, 0, config.submitListener)
    }

    private companion object {
        /** 首答加两次重答 */
        const val MAX_ATTEMPTS = 3
    }
}
