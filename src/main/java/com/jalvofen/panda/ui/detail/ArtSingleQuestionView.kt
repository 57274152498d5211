/*
 * Renders a single-choice answer as a view. setData writes an uppercase final-answer heading and
 * adds one row per option into layoutFN. Rows whose isCorrect equals ArtSingleOptionType.YES.value
 * are coloured green. It then adds one explanation card into layoutException, listing the correct
 * options, the explanation text and each mistaken answer with its own explanation. The binding is
 * created on first use and attached to this FrameLayout. setupReAnswer only forwards a config to
 * the reAnswerEntry child. Each setData call appends to both containers and never removes earlier
 * children.
 */
package com.jalvofen.panda.ui.detail

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.StringUtils
import com.hjq.shape.view.ShapeTextView
import com.jalvofen.libbaseimpl.ext.dp
import com.jalvofen.panda.R
import com.jalvofen.panda.data.model.bean.ArtMisExplanations
import com.jalvofen.panda.data.model.bean.ArtSingleOptionType
import com.jalvofen.panda.data.model.bean.ArtSingleOptions
import com.jalvofen.panda.data.model.bean.ArtSingleSelectAnswerInfo
import com.jalvofen.panda.databinding.LayoutArtSingleQuestionBinding
import com.jalvofen.panda.ui.view.SecondLineIndentSpan

class ArtSingleQuestionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Lazy, so inflation happens the first time mBinding is read, whether that is in setData or in
     * setupReAnswer.
     */
    private val mBindingLazy = lazy { inflateBinding(context, this) }
    private val mBinding by mBindingLazy

    companion object {
        private fun inflateBinding(
            context: Context,
            view: ArtSingleQuestionView?
        ): LayoutArtSingleQuestionBinding {
            // attachToRoot is true, so the inflated layout becomes a child of this FrameLayout and
            // is not added anywhere else.
            return LayoutArtSingleQuestionBinding.inflate(LayoutInflater.from(context), view, true)
        }
    }

    /**
     * Order matters only for which rows are appended first. The heading, the option rows and then
     * the explanation card are filled in that sequence.
     */
    fun setData(
        answerInfo: ArtSingleSelectAnswerInfo,
    ) {
        mBinding.tvArtSingleFN.text = StringUtils.getString(R.string.final_answer).uppercase()
        addOptionItems(answerInfo)
        showExplanation(answerInfo)
    }

    fun setupReAnswer(config: ReAnswerConfig) {
        // The safe cast passes null as the lifecycle owner when this view's context is not a
        // LifecycleOwner.
        mBinding.reAnswerEntry.bind(config, context as? LifecycleOwner)
    }

    private fun addOptionItems(artSingleSelectAnswerInfo: ArtSingleSelectAnswerInfo) {
        // A null options list adds no rows. Each row is inflated with attachToRoot false so it
        // gets layoutFN's layout params, and it is added explicitly at the end of the loop.
        artSingleSelectAnswerInfo.options?.forEach { artSingleOptions ->
            val item = LayoutInflater.from(context).inflate(
                R.layout.item_art_question,
                mBinding.layoutFN,
                false
            )
            // The row number shows the string form of label, whatever type label has.
            val optionNumber = artSingleOptions.label.toString()
            val tvArtQuestionNumber = item.findViewById<ShapeTextView>(R.id.tvArtQuestionNumber)
            tvArtQuestionNumber.text = optionNumber
            val tvArtQuestion = item.findViewById<TextView>(R.id.tvQuestion)
            tvArtQuestion.text = artSingleOptions.text
            val greenColor = ColorUtils.getColor(R.color.sol_green_06)
            // A correct option gets white number text on a green solid background, and its text
            // also turns green. Other options keep the layout's default colours.
            if (artSingleOptions.isCorrect == ArtSingleOptionType.YES.value) {
                tvArtQuestionNumber.setTextColor(ColorUtils.getColor(R.color.white))
                tvArtQuestionNumber.shapeDrawableBuilder.setSolidColor(greenColor)
                // The solid colour set on the shape builder only shows once intoBackground
                // rebuilds the background from it.
                tvArtQuestionNumber.shapeDrawableBuilder.intoBackground()
                tvArtQuestion.setTextColor(greenColor)
            }
            mBinding.layoutFN.addView(item)
        }
    }

    private fun showExplanation(artSingleSelectAnswerInfo: ArtSingleSelectAnswerInfo) {
        mBinding.tvSingleExplanationTitle.text = StringUtils.getString(R.string.explanation).uppercase()
        addExplanationView(artSingleSelectAnswerInfo)
    }

    @SuppressLint("SetTextI18n")
    private fun addExplanationView(artSingleSelectAnswerInfo: ArtSingleSelectAnswerInfo) {
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_art_single_have_mis_explanation,
            mBinding.layoutException,
            false
        )
        // 可接受答案
        val tvAnswerTitle = view.findViewById<TextView>(R.id.tvArtSingleAnswerTitle)
        // The trailing colon is appended here rather than taken from the string resource.
        tvAnswerTitle.text = "${StringUtils.getString(R.string.right_answer)}:"
        val acceptableAnswer = StringBuilder()
        // Example: options A "2" (correct), B "3", C "5" (correct) build "A.2\nC.5\n". The last
        // newline is then trimmed, giving "A.2\nC.5". With no correct option the text stays empty.
        artSingleSelectAnswerInfo.options?.let { list ->
            list.forEach { answerO ->
                if (answerO.isCorrect == ArtSingleOptionType.YES.value) {
                    acceptableAnswer.append(answerO.label)
                    acceptableAnswer.append(".")
                    acceptableAnswer.append(answerO.text)
                    acceptableAnswer.append("\n")
                }
            }
            if (acceptableAnswer.endsWith("\n")) {
                acceptableAnswer.deleteCharAt(acceptableAnswer.length - 1)
            }
        }
        val tvAnswerContent = view.findViewById<TextView>(R.id.tvArtSingleAnswerContent)
        // The span covers the whole joined text. On empty text it spans zero characters.
        val spanString = SpannableString(acceptableAnswer).apply {
            setSpan(
                SecondLineIndentSpan(),
                0,
                length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        tvAnswerContent.text = spanString
        // 讲解
        val tvExplanationContent =
            view.findViewById<TextView>(R.id.tvArtSingleExplanationContent)
        tvExplanationContent.text = artSingleSelectAnswerInfo.explanation
        // 常见错误 commonMistake
        val tvExceptionAnswerTitle = view.findViewById<TextView>(R.id.tvArtMisExceptionAnswerTitle)
        tvExceptionAnswerTitle.text = "${StringUtils.getString(R.string.wrong_answer)}:"
        // The wrong-answer title is hidden when misexplanations is null or empty. No mistake rows
        // are added in that case.
        if (artSingleSelectAnswerInfo.misexplanations.isNullOrEmpty()) {
            tvExceptionAnswerTitle.visibility = GONE
        }
        val layoutArtMisExplanation =
            view.findViewById<LinearLayout>(R.id.layoutArtMisExplanation)
        // 是否有多个常见错误，如果有去除第一行的topMargin
        artSingleSelectAnswerInfo.misexplanations?.forEachIndexed { index, artMisExplanations ->
            val misExplanationItem =
                addMisExplanationItem(layoutArtMisExplanation, artMisExplanations)
            // The cast expects the row's params to be MarginLayoutParams, as produced by inflating
            // into the LinearLayout.
            misExplanationItem?.layoutParams =
                (misExplanationItem?.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    topMargin = if (index == 0) {
                        0
                    } else {
                        16.dp
                    }
                }
        }
        mBinding.layoutException.addView(view)
    }

    @SuppressLint("SetTextI18n")
    private fun addMisExplanationItem(
        layoutMisException: LinearLayout?,
        misExplanations: ArtMisExplanations
    ): View? {
        // Without a container nothing is inflated, and null is returned.
        if (layoutMisException == null) {
            return null
        }
        val viewItem = LayoutInflater.from(context).inflate(
            R.layout.item_art_more_mis_exception,
            layoutMisException,
            false
        )
        val answerContent = StringBuilder()
        val answer = misExplanations.answer
        if (!answer.isNullOrEmpty()) {
            // Answers are joined with newlines and no trailing one. For example, ["x=1", "x=2"]
            // becomes "x=1\nx=2". A null or empty list leaves the text empty.
            answer.forEachIndexed { index, s ->
                answerContent.append(s)
                if (index != answer.size - 1) {
                    answerContent.append("\n")
                }
            }
        }
        val tvArtMisExceptionAnswerContent =
            viewItem.findViewById<TextView>(R.id.tvArtMisExceptionAnswerContent)
        val spanString = SpannableString(answerContent).apply {
            setSpan(
                SecondLineIndentSpan(),
                0,
                length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        tvArtMisExceptionAnswerContent.text = spanString
        viewItem.findViewById<TextView>(R.id.tvArtMisExplanationContent).text =
            misExplanations.misexplanation
        // The row is added here, so the caller only adjusts its margins afterwards.
        layoutMisException.addView(viewItem)
        return viewItem
    }

}
