/*
 * Shows a dialog about free daily solves. It marks the phrase "2 free" in the description and
 * binds the close and start buttons. Callers build it through newInstance, which stores two
 * optional callbacks in private fields. The start button runs its callback and then dismisses.
 * Dismissals through dismiss or dismissAllowingStateLoss, and cancels through onCancel, each
 * invoke the dismiss callback.
 */
package com.jalvofen.panda.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.ConvertUtils
import com.jalvofen.libbase.ext.view.clickNoRepeat
import com.jalvofen.panda.R
import com.jalvofen.panda.databinding.DialogUsBonusUnlockedBinding

/**
 * 美国用户奖励解锁弹窗
 */
class USBonusUnlockedDialog : BaseDialogFragment<DialogUsBonusUnlockedBinding>() {

    /**
     * Both callbacks are only set on fields after construction. They are not written into the
     * fragment arguments.
     */
    private var onStartSolvingClickCallback: (() -> Unit)? = null
    private var onDismissCallback: (() -> Unit)? = null

    var onStartSolvingClick: (() -> Unit)?
        get() = onStartSolvingClickCallback
        set(value) { onStartSolvingClickCallback = value }

    var onDismissListener: (() -> Unit)?
        get() = onDismissCallback
        set(value) { onDismissCallback = value }

    private fun bindClickListeners() = with(binding) {
        // X 关闭按钮
        ivClose.clickNoRepeat { dismissAllowingStateLoss() }
        
        // X 关闭区域
        layoutClose.clickNoRepeat { dismissAllowingStateLoss() }
        
        // Start solving 按钮
        tvStartSolving.clickNoRepeat {
            // The start callback runs before the dismiss, so on this path it fires before the
            // dismiss callback.
            onStartSolvingClickCallback?.invoke()
            dismissAllowingStateLoss()
        }
    }

    /**
     * Button close paths go through dismissAllowingStateLoss(), so that override is where
     * onDismissCallback fires for them; back press and outside taps reach it through onCancel().
     */
    override fun dismiss() {
        // Sending a plain dismiss() here means it also reaches the override below and fires the
        // dismiss callback.
        dismissAllowingStateLoss()
    }
    
    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        // The superclass dismiss is requested first, and the callback fires after it.
        onDismissCallback?.invoke()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onDismissCallback?.invoke()
    }

    /**
     * Gives 24 dp converted to pixels for the current screen density; at density 2.0 that is 48f.
     */
    override fun getDialogMargin(): Float = ConvertUtils.dp2px(24f).toFloat()

    override fun initializeViewBinding(
        inflater: LayoutInflater, 
        container: ViewGroup?
    ): DialogUsBonusUnlockedBinding {
        return DialogUsBonusUnlockedBinding.inflate(inflater, container, false)
    }
    
    fun highlightFreeSolvesText() {
        val fullText = getString(R.string.you_ve_got_2_free_solves_daily)
        val spannable = android.text.SpannableString(fullText)
        
        // 找到 "2 free" 的位置并设置样式
        val startIndex = fullText.indexOf("2 free")
        // indexOf returns -1 when the localized string lacks the exact phrase "2 free". In that
        // case no span is set and the text is shown plain.
        if (startIndex >= 0) {
            // The end index is exclusive: a phrase starting at 10 spans indices 10 through 15, so
            // endIndex is 16.
            val endIndex = startIndex + "2 free".length
            // 设置颜色为品牌色
            spannable.setSpan(
                android.text.style.ForegroundColorSpan(
                    androidx.core.content.ContextCompat.getColor(
                        requireContext(),
                        R.color.color_text_brand
                    )
                ),
                startIndex,
                endIndex,
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // 设置为粗体
            spannable.setSpan(
                android.text.style.StyleSpan(android.graphics.Typeface.BOLD),
                startIndex,
                endIndex,
                android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        
        binding.tvDescription.text = spannable
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs on each view creation, so the spans and listeners are set again whenever the
        // view is recreated.
        highlightFreeSolvesText()
        bindClickListeners()
    }

    companion object {
        fun newInstance(
            onStartSolvingClick: (() -> Unit)? = null,
            onDismiss: (() -> Unit)? = null
        ) = USBonusUnlockedDialog().apply {
            this.onStartSolvingClick = onStartSolvingClick
            onDismissListener = onDismiss
        }
    }
}
