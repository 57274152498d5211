/*
 * Hosts three feedback buttons and forwards their clicks to nullable callback properties set by
 * the owner. updateButtonVisibility uses a model id to decide whether the re-answer button is
 * shown.
 */
package com.jalvofen.panda.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.jalvofen.libbase.ext.view.clickNoRepeat
import com.jalvofen.panda.data.model.bean.MoreAIType
import com.jalvofen.panda.databinding.ViewAnswerFeedbackButtonsBinding

class AnswerFeedbackButtonsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)  {

    private val binding: ViewAnswerFeedbackButtonsBinding =
        ViewAnswerFeedbackButtonsBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        bindClickListeners()
    }
    
    private fun bindClickListeners() {
        // Each lambda reads its callback property when the click happens, so callbacks assigned
        // after construction still fire. A null callback makes the click do nothing.
        binding.btnReAnswer.clickNoRepeat { onReAnswerClick?.invoke() }
        binding.btnMoreDetailed.clickNoRepeat { onMoreDetailedClick?.invoke() }
        binding.btnMoreConcise.clickNoRepeat { onMoreConciseClick?.invoke() }
    }

    /**
     * 更新按钮可见性
     */
    fun updateButtonVisibility(modelId: String) {
        // Only the Fennevan model shows the re-answer button. For any other id, GONE removes it
        // from the layout, so it takes no space.
        val isFennevanAI = modelId == MoreAIType.Fennevan.value
        binding.btnReAnswer.visibility = if (isFennevanAI) VISIBLE else GONE
    }

    /**
     * 点击事件回调
     */
    var onReAnswerClick: (() -> Unit)? = null
    /**
     * Same contract as onReAnswerClick: the owner sets it, and the matching button wired in
     * bindClickListeners invokes it.
     */
    var onMoreDetailedClick: (() -> Unit)? = null
    var onMoreConciseClick: (() -> Unit)? = null
}
