/*
 * Shows one collapsible FAQ entry: a question line and a container of answers that taps show or
 * hide. setFaqData rebuilds the content by inflating one answer layout per FaqAnswer and one row
 * per FaqSubItem, then collapses the item. The expanded flag is the only state, and toggleExpanded
 * keeps it in step with the answer container's visibility and the arrow's rotation. A click on the
 * root toggles first, then forwards the view to the optional listener.
 */
package com.jalvofen.panda.ui.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.blankj.utilcode.util.ConvertUtils
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.databinding.ViewFaqAnswerItemBinding
import com.jalvofen.panda.databinding.ViewFaqItemBinding
import com.jalvofen.panda.databinding.ViewFaqSubItemBinding

/**
 * FAQ 项自定义 View (View Binding 版本)
 */
class FaqItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val binding = ViewFaqItemBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Starts false and is written only by toggleExpanded.
     */
    private var expanded = false

    private var onItemClickListener: ((View) -> Unit)? = null

    init {
        bindClickListener()
    }

    private fun addAnswerItem(answer: FaqAnswer) {
        // Inflated with no parent, so the root's own layout params are dropped and llAnswerItems
        // supplies defaults when the root is added.
        val answerBinding = ViewFaqAnswerItemBinding.inflate(LayoutInflater.from(context))
        // 显示或隐藏文本
        if (answer.text.isNotEmpty()) {
            answerBinding.tvAnswerText.text = answer.text
        } else {
            answerBinding.tvAnswerText.visibility = View.GONE
        }
        // 添加子项
        answer.subItems?.forEach { subItem ->
            val subItemView = createSubItemView(subItem)
            // When subItems is null the safe call skips the loop and llSubItems stays empty.
            answerBinding.llSubItems.addView(subItemView)
        }
        binding.llAnswerItems.addView(answerBinding.root)
    }

    private fun createSubItemView(subItem: FaqSubItem): View {
        val subItemBinding = ViewFaqSubItemBinding.inflate(LayoutInflater.from(context))
        subItemBinding.tvSubText.text = subItem.text
        // 设置超链接
        if (subItem.hyperlinkText != null && subItem.hyperlinkUrl != null) {
            subItemBinding.tvHyperlink.apply {
                text = subItem.hyperlinkText
                visibility = View.VISIBLE
                setOnClickListener {
                    openUrl(subItem.hyperlinkUrl)
                }
            }
        }
        return subItemBinding.root
    }

    /**
     * Exceptions from parsing or starting the activity are caught and logged rather than
     * propagated.
     */
    private fun openUrl(url: String?) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            context.startActivity(intent)
        } catch (e: Exception) {
            LogUtils.debugInfo("FaqItemView", "打开超链接失败: $url, 错误: ${e.message}")
        }
    }

    private fun bindClickListener() {
        // Because the toggle runs before the listener, the listener sees the new state through
        // isExpanded.
        binding.root.setOnClickListener {
            toggleExpanded()
            onItemClickListener?.invoke(it)
        }
    }

    fun isExpanded(): Boolean = expanded

    fun setFaqData(faqData: FaqData) {
        // SecondLineIndentSpan spans the whole question and receives 16dp converted to pixels.
        val questionSpan = SpannableString(faqData.question)
        questionSpan.setSpan(
            SecondLineIndentSpan(ConvertUtils.dp2px(16f)),
            0,
            faqData.question.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        binding.tvQuestion.text = questionSpan
        // 清空旧内容
        binding.llAnswerItems.removeAllViews()
        // 添加答案项
        faqData.answers.forEach { answer ->
            addAnswerItem(answer)
        }
        // Every call resets the item to collapsed, even if it was open before.
        toggleExpanded(expanded = false)
    }

    fun setOnItemClickListener(listener: (View) -> Unit) {
        onItemClickListener = listener
    }

    fun toggleExpanded(expanded: Boolean? = null) {
        // A null argument flips the current state, while an explicit value forces it; for example,
        // false from setFaqData always collapses.
        this.expanded = expanded ?: !this.expanded
        if (this.expanded) {
            binding.llAnswerItems.visibility = View.VISIBLE
            // The arrow is rotated -90 degrees when open and 90 degrees when closed, so the two
            // states point in opposite directions.
            binding.ivArrow.rotation = -90f
        } else {
            binding.llAnswerItems.visibility = View.GONE
            binding.ivArrow.rotation = 90f
        }
    }
}
