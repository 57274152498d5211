/*
 * Fills an inflated layout for a single question: its option rows, then one explanation card
 * holding the right answer, the explanation and any wrong answers. setData sets the final-answer
 * heading, calls addOptions to fill layoutFN, then calls bindExplanation. bindExplanation sets the
 * explanation heading and calls addExplanation to build the card in layoutException. addOptions
 * chooses between two layouts: a true/false pair when the data has exactly one option whose
 * isCorrect value ArtSingleOptionType.fromString recognises, and a labelled row per option
 * otherwise. Wrong answers are added through addMisExplanation into the card's inner list, and
 * every call only appends views.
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
import com.jalvofen.libbaseimpl.ext.getDp
import com.jalvofen.panda.R
import com.jalvofen.panda.data.model.bean.ArtMisExplanations
import com.jalvofen.panda.data.model.bean.ArtSingleOptionType
import com.jalvofen.panda.data.model.bean.ArtSingleSelectAnswerInfo
import com.jalvofen.panda.databinding.LayoutArtSingleQuestionBinding
import com.jalvofen.panda.ui.view.SecondLineIndentSpan

class ArtSingleJudgeQuestionView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(
    context, attrs, defStyleAttr
) {

    companion object {
        /**
         * Inflates the layout and attaches it to this view in one step, so the binding's root is
         * already a child.
         */
        private fun ArtSingleJudgeQuestionView.inflateBinding(): LayoutArtSingleQuestionBinding {
            return LayoutArtSingleQuestionBinding.inflate(LayoutInflater.from(context), this, true)
        }
    }

    /**
     * The binding is made on the first read of mBinding, so nothing is inflated until setData or
     * setupReAnswer runs.
     */
    private val bindingLazy: Lazy<LayoutArtSingleQuestionBinding> = lazy { inflateBinding() }
    private val mBinding: LayoutArtSingleQuestionBinding by bindingLazy

    /**
     * final answer
     */
    private fun addOptions(answerInfo: ArtSingleSelectAnswerInfo) {
        val singleOptions = answerInfo.options

        // This path is taken only when there is exactly one option and fromString accepts its
        // isCorrect value. A second option, or an unrecognised value, falls through to the
        // per-option rows below.
        if (singleOptions != null && singleOptions.size == 1 && ArtSingleOptionType.Companion.fromString(singleOptions[0].isCorrect) != null) {
            val judgeInt = ArtSingleOptionType.fromString(singleOptions[0].isCorrect)

            // Builds exactly two rows, numbered 1 and 2, showing the true and false strings in
            // that order. Only one row gets the highlight: row 1 when the parsed value is YES, and
            // row 2 for any other recognised value. The early return keeps the per-option rows
            // from also being added.
            for (i in 1 until  3) {
                val inflate: View = LayoutInflater.from(context).inflate(R.layout.item_art_question, mBinding.layoutFN, false)
                val tvArtQuestionNumber = inflate.findViewById<ShapeTextView>(R.id.tvArtQuestionNumber)
                tvArtQuestionNumber.text = i.toString()
                val tvQuestion = inflate.findViewById<TextView>(R.id.tvQuestion)
                tvQuestion.text = StringUtils.getString(if (i == 1) R.string.true_text else R.string.false_text)
                val color = ColorUtils.getColor(R.color.c_40c700)
                if (judgeInt == ArtSingleOptionType.YES) {
                    if (i == 1) {
                        tvArtQuestionNumber.setTextColor(ColorUtils.getColor(R.color.white))
                        tvArtQuestionNumber.shapeDrawableBuilder.setSolidColor(color).intoBackground()
                        tvQuestion.setTextColor(color)
                    }
                } else {
                    if (i == 2) {
                        tvArtQuestionNumber.setTextColor(ColorUtils.getColor(R.color.white))
                        tvArtQuestionNumber.shapeDrawableBuilder.setSolidColor(color).intoBackground()
                        tvQuestion.setTextColor(color)
                    }
                }
                mBinding.layoutFN.addView(inflate)
            }
            return
        }

        // Each option becomes a row labelled with the string form of its label; a null text leaves
        // the row's text as the layout's default.
        val options = answerInfo.options
        if (options != null) {
            for (i in options.indices) {
                val option = options[i]
                val inflate: View = LayoutInflater.from(context).inflate(R.layout.item_art_question, mBinding.layoutFN, false)
                val quLabel = option.label.toString()

                inflate.findViewById<ShapeTextView>(R.id.tvArtQuestionNumber).apply {
                    text = quLabel
                }
                inflate.findViewById<TextView>(R.id.tvQuestion).apply {
                    if (option.text != null) {
                        val spannableString = SpannableString(option.text)
                        spannableString.setSpan(
                            SecondLineIndentSpan(),
                            0,
                            option.text.length,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                        text = spannableString
                    }
                }
                // An option is highlighted only when isCorrect equals YES.value exactly, so any
                // other string, null included, leaves it plain. More than one option can be
                // highlighted.
                val colorJalvoFen06 = ColorUtils.getColor(R.color.sol_green_06)
                if (option.isCorrect == ArtSingleOptionType.YES.value) {
                    inflate.findViewById<ShapeTextView>(R.id.tvArtQuestionNumber).let {
                        it.setTextColor(ColorUtils.getColor(R.color.white))
                        it.shapeDrawableBuilder
                            .setSolidColor(colorJalvoFen06).intoBackground()
                        inflate.findViewById<TextView>(R.id.tvQuestion)
                            .setTextColor(colorJalvoFen06)
                    }
                }
                mBinding.layoutFN.addView(inflate)
            }
        }
    }

    private fun bindExplanation(answerInfo: ArtSingleSelectAnswerInfo) {
        mBinding.tvSingleExplanationTitle.text =
            StringUtils.getString(R.string.explanation)
                .uppercase()
        addExplanation(answerInfo)
    }

    @SuppressLint("SetTextI18n")
    fun addExplanation(answerInfo: ArtSingleSelectAnswerInfo) {
        val inflate = LayoutInflater.from(context).inflate(
            R.layout.item_art_single_have_mis_explanation, mBinding.layoutException, false
        )
        inflate.findViewById<TextView>(R.id.tvArtSingleAnswerTitle).text =
            "${StringUtils.getString(R.string.right_answer)}:"
        val stringBuilder = StringBuilder()
        // The right answer lists every option whose isCorrect equals YES.value, written as the
        // label, a dot and the text, one per line. A newline goes between matches and none after
        // the last match. For example, with A (YES), B and C (YES), the result is
        // "A.<text>\nC.<text>"; with no options the text is empty.
        if (!answerInfo.options.isNullOrEmpty()) {
            answerInfo.options.let {
                for (i in answerInfo.options.indices) {
                    if (answerInfo.options[i].isCorrect == ArtSingleOptionType.YES.value) {
                        if (stringBuilder.isNotEmpty()) {
                            stringBuilder.append("\n")
                        }
                        stringBuilder.append(answerInfo.options[i].label)
                        stringBuilder.append(".")
                        stringBuilder.append(answerInfo.options[i].text)
                    }
                }
            }
        }

        inflate.findViewById<TextView>(R.id.tvArtSingleAnswerContent).text = stringBuilder.toString()

        inflate.findViewById<TextView>(R.id.tvArtSingleExplanationContent).text = answerInfo.explanation
        // The inner list's visibility is left as the layout sets it; only the wrong-answer title
        // is hidden when there are no wrong answers.
        val childLinearLayout = inflate.findViewById<LinearLayout>(R.id.layoutArtMisExplanation)

        val misExceptionAnSwerTitle =
            inflate.findViewById<TextView>(R.id.tvArtMisExceptionAnswerTitle)
        misExceptionAnSwerTitle.text =
            "${StringUtils.getString(R.string.wrong_answer)}:"
        if (answerInfo.misexplanations.isNullOrEmpty()) {
            misExceptionAnSwerTitle.visibility = View.GONE
        }

        // The first wrong answer gets no top margin and each later one gets 16 dp. The cast holds
        // because the row was inflated against the LinearLayout, whose params extend
        // MarginLayoutParams, and setting the params again applies the change.
        answerInfo.misexplanations?.forEachIndexed { index, explanations ->
            val view = addMisExplanation(childLinearLayout, explanations)
            if (view != null) {
                val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.topMargin = if (index == 0) 0 else getDp(16)
                view.layoutParams = layoutParams
            }
        }
        mBinding.layoutException.addView(inflate)
    }


    @SuppressLint("SetTextI18n")
    private fun addMisExplanation(
        layoutMisException: LinearLayout?, explanations: ArtMisExplanations
    ): View? {
        // Returns null with no view when the container is missing; otherwise the row is attached
        // here and returned for the caller's margin step.
        layoutMisException ?: return null
        val inflate = LayoutInflater.from(context).inflate(
            R.layout.item_art_more_mis_exception, layoutMisException, false
        )
        val stringBuilder = StringBuilder()
        if (!explanations.answer.isNullOrEmpty()) {
            explanations.answer.let {
                // Answer lines are joined with newlines and none after the last, so ["2", "3"]
                // shows as two lines. Here the text is set plain, without the indent span.
                for (i in explanations.answer.indices) {
                    stringBuilder.append(explanations.answer[i])
                    if (i != explanations.answer.size - 1) {
                        stringBuilder.append("\n")
                    }
                }
            }
        }

        inflate.findViewById<TextView>(R.id.tvArtMisExceptionAnswerContent).text =
            stringBuilder.toString()
        inflate.findViewById<TextView>(R.id.tvArtMisExplanationContent).text =
            explanations.misexplanation
        layoutMisException.addView(inflate)
        return inflate
    }

    fun setData(answerInfo: ArtSingleSelectAnswerInfo) {
        // Sets the heading first, then the option rows and the explanation card, each appended to
        // its own container.
        mBinding.tvArtSingleFN.text = StringUtils.getString(R.string.final_answer).uppercase()
        addOptions(answerInfo)
        bindExplanation(answerInfo)
    }

    fun setupReAnswer(config: ReAnswerConfig) {
        // Passes null as the owner if the context is not a LifecycleOwner.
        mBinding.reAnswerEntry.bind(config, context as? LifecycleOwner)
    }
}
