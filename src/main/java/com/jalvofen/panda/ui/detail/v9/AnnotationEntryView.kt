package com.jalvofen.panda.ui.detail.v9

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.jalvofen.panda.data.model.bean.CommonGenerationState
import com.jalvofen.panda.databinding.ViewAnnotationEntryBinding

/**
 * 题图下方的视觉批注入口：生成中显示转圈，失败显示重试，其余显示标题。
 *
 * A click hands the status shown at that moment to the listener set by the detail page.
 */
class AnnotationEntryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding = ViewAnnotationEntryBinding.inflate(LayoutInflater.from(context), this, true)
    private var status: String = CommonGenerationState.NOT_STARTED.rawValue
    private var entryClickListener: ((String) -> Unit)? = null

    init {
        setOnClickListener { entryClickListener?.invoke(status) }
        binding.retryButton.setOnClickListener { entryClickListener?.invoke(status) }
    }

    fun setEntryClickListener(listener: ((String) -> Unit)?) {
        entryClickListener = listener
    }

    fun updateStatus(status: String) {
        this.status = status
        val state = CommonGenerationState.fromRaw(status)
        val generating = state == CommonGenerationState.GENERATING
        val failed = state == CommonGenerationState.FAILED
        visibility = VISIBLE
        binding.loadingView.visibility = if (generating) VISIBLE else GONE
        binding.mainContainer.visibility = if (failed) GONE else VISIBLE
        binding.failedContainer.visibility = if (failed) VISIBLE else GONE
    }
}
