/*
 * Fills an inflated layout with a multi-question answer: one row per question with its final
 * answer, then one card per question holding its right answer, explanation and any wrong answers.
 * setData drives it: it sets the final-answer heading, calls addSelectQuestions to fill layoutFN,
 * then calls bindExplanations. bindExplanations first attaches each wrong-answer entry to the
 * explanation with the same number, then hands each explanation to addExplanation, which builds a
 * card in layoutQuestion. Each card's wrong answers go through addMisExplanation into that card's
 * own inner list. Views are only ever appended, so each setData call adds to what earlier calls
 * built.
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
import com.blankj.utilcode.util.StringUtils
import com.hjq.shape.view.ShapeTextView
import com.jalvofen.libbaseimpl.ext.getDp
import com.jalvofen.panda.R
import com.jalvofen.panda.data.model.bean.ArtMisExplanations
import com.jalvofen.panda.data.model.bean.ArtMoreExplanations
import com.jalvofen.panda.data.model.bean.ArtMoreSelectAnswerInfo
import com.jalvofen.panda.databinding.LayoutArtMoreQuestionBinding
import com.jalvofen.panda.ui.view.SecondLineIndentSpan

class ArtMoreQuestionView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(
    context, attrs, defStyleAttr
) {

    companion object {
        /**
         * Inflates the layout straight into this view because attachToRoot is true, so the
         * returned binding's root is already a child.
         */
        private fun ArtMoreQuestionView.inflateBinding(): LayoutArtMoreQuestionBinding {
            return LayoutArtMoreQuestionBinding.inflate(
                LayoutInflater.from(context), this, true
            )
        }
    }

    /**
     * The binding is created on the first read of mBinding, so the layout is not inflated until
     * setData or setupReAnswer runs.
     */
    private val bindingLazy: Lazy<LayoutArtMoreQuestionBinding> = lazy { inflateBinding() }
    private val mBinding: LayoutArtMoreQuestionBinding by bindingLazy

    /**
     * final answer
     */
    private fun addSelectQuestions(answerInfo: ArtMoreSelectAnswerInfo) {
        // A null questions list adds nothing; otherwise each question gets its own row in
        // layoutFN, in list order.
        val questions = answerInfo.questions
        if (questions != null) {
            for (artMoreSelectQuestions in questions) {
                // Inflating with layoutFN as parent but without attaching gives the row layout
                // params from that parent; addView attaches the row once it is filled.
                val inflate = LayoutInflater.from(context).inflate(
                    R.layout.item_art_more_question, mBinding.layoutFN, false
                )
                // The label is the q_text string with the question number appended directly, with
                // no separator.
                val number = StringUtils.getString(R.string.q_text) + artMoreSelectQuestions.number
                inflate.findViewById<ShapeTextView>(R.id.tvArtQuestionNumber).text = number
                val questionBuilder = StringBuilder()
                val answer = artMoreSelectQuestions.answer
                if (answer != null) {
                    // Answer lines are joined by newlines with none after the last, so ["x=1",
                    // "x=2"] gives "x=1\nx=2"; a null answer leaves the text empty.
                    for (index in answer.indices) {
                        questionBuilder.append(answer[index])
                        if (index != answer.size - 1) {
                            questionBuilder.append("\n")
                        }
                    }
                }
                inflate.findViewById<TextView>(R.id.tvQuestion).apply {
                    val spannableString = SpannableString(questionBuilder)
                    // The span covers the whole joined text, from 0 to its length, and the right
                    // and wrong answers below apply it the same way.
                    spannableString.setSpan(
                        SecondLineIndentSpan(),
                        0,
                        questionBuilder.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    text = spannableString
                }
                mBinding.layoutFN.addView(inflate)
            }
        }
    }

    private fun bindExplanations(answerInfo: ArtMoreSelectAnswerInfo) {
        val misExplanations = answerInfo.misexplanations
        if (misExplanations != null) {
            for (misExplanation in misExplanations) {
                // Each wrong-answer entry is matched to the first explanation with the same number
                // and appended to that explanation's list, which is created if null; entries with
                // no match are dropped. For example, with explanations 1 and 2 and wrong answers
                // numbered 2, 2 and 3, explanation 2 gains two entries and the one numbered 3 is
                // lost. This changes the passed objects in place and must finish before the cards
                // are built below.
                val findExplanation = answerInfo.explanations?.find {
                    it.number == misExplanation.number
                }
                if (findExplanation != null) {
                    if (findExplanation.misexplanations == null) {
                        findExplanation.misexplanations = arrayListOf()
                    }
                    (findExplanation.misexplanations as? MutableList<ArtMisExplanations>)?.add(misExplanation)
                }
            }
        }
        val explanations = answerInfo.explanations
        if (explanations != null) {
            for (explanation in explanations) {
                addExplanation(explanation)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun addExplanation(question: ArtMoreExplanations) {
        val inflate = LayoutInflater.from(context).inflate(
            R.layout.item_art_more_question_have_mis_explanation, mBinding.layoutQuestion, false
        )
        // Upper-cases the question string, then adds a space and the question number.
        val title = "${StringUtils.getString(R.string.question).uppercase()} ${question.number}"
        inflate.findViewById<TextView>(R.id.tvArtQuestionTitle).text = title
        inflate.findViewById<TextView>(R.id.tvArtQuestionAnswerTitle).text =
            "${StringUtils.getString(R.string.right_answer)}:"
        val answerBuilder = StringBuilder()
        if (!question.answer.isNullOrEmpty()) {
            question.answer.let {
                for (i in question.answer.indices) {
                    answerBuilder.append(question.answer[i])
                    if (i != question.answer.size - 1) {
                        answerBuilder.append("\n")
                    }
                }
                // The join never ends in a newline on its own, so this trims only when the last
                // answer element carries one. For example, ["A", "B\n"] joins to "A\nB\n" and is
                // cut to "A\nB"; only one newline is removed.
                if (answerBuilder.endsWith("\n")) {
                    if (answerBuilder.isNotEmpty()) {
                        answerBuilder.deleteCharAt(answerBuilder.length - 1)
                    }
                }
            }
        }
        inflate.findViewById<TextView>(R.id.tvArtQuestionAnswerContent).apply {
            val spannableString = SpannableString(answerBuilder)
            spannableString.setSpan(
                SecondLineIndentSpan(),
                0,
                answerBuilder.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            text = spannableString
        }
        inflate.findViewById<TextView>(R.id.tvArtQuestionExplanationContent).text = question.explanation
        val childLinearLayout = inflate.findViewById<LinearLayout>(R.id.layoutMisException)
        // The wrong-answer block is always shown; when there are no wrong answers, only its title
        // is hidden.
        childLinearLayout.visibility = View.VISIBLE
        val misExceptionAnSwerTitle = inflate.findViewById<TextView>(R.id.tvArtMisExceptionAnswerTitle)
        misExceptionAnSwerTitle.text =
            "${StringUtils.getString(R.string.wrong_answer)}:"
        if (question.misexplanations.isNullOrEmpty()) {
            misExceptionAnSwerTitle.visibility = View.GONE
        }
        // The first entry gets no top margin and each later one gets 16 dp. The cast holds because
        // the row was inflated against the LinearLayout, whose layout params extend
        // MarginLayoutParams; assigning the params again makes the change take effect.
        question.misexplanations?.forEachIndexed { index, explanations ->
            val view = addMisExplanation(childLinearLayout, explanations)
            if (view != null) {
                val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.topMargin = if (index == 0) 0 else getDp(16)
                view.layoutParams = layoutParams
            }
        }
        mBinding.layoutQuestion.addView(inflate)
    }

    @SuppressLint("SetTextI18n")
    private fun addMisExplanation(
        layoutMisException: LinearLayout?, explanations: ArtMisExplanations
    ): View? {
        // Returns null without inflating when there is no container, and the caller then skips the
        // margin step; otherwise the row is added to the container here and also returned.
        layoutMisException ?: return null
        val inflate = LayoutInflater.from(context).inflate(
            R.layout.item_art_more_mis_exception, layoutMisException, false
        )
        val stringBuilder = StringBuilder()
        if (!explanations.answer.isNullOrEmpty()) {
            explanations.answer.let {
                for (i in explanations.answer.indices) {
                    stringBuilder.append(explanations.answer[i])
                    if (i != explanations.answer.size - 1) {
                        stringBuilder.append("\n")
                    }
                }
            }
        }
        inflate.findViewById<TextView>(R.id.tvArtMisExceptionAnswerContent).apply {
            val spannableString = SpannableString(stringBuilder)
            spannableString.setSpan(
                SecondLineIndentSpan(),
                0,
                stringBuilder.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            text = spannableString
        }
        inflate.findViewById<TextView>(R.id.tvArtMisExplanationContent).text = explanations.misexplanation
        layoutMisException.addView(inflate)
        return inflate
    }

    /**
     * Sets the heading, then fills the answer list and then the explanation cards, in that order.
     */
    fun setData(answerInfo: ArtMoreSelectAnswerInfo) {
        mBinding.tvArtMoreFN.text = StringUtils.getString(R.string.final_answer).uppercase()
        addSelectQuestions(answerInfo)
        bindExplanations(answerInfo)
    }

    fun setupReAnswer(config: ReAnswerConfig) {
        // Passes null as the owner when the view's context is not a LifecycleOwner.
        mBinding.reAnswerEntry.bind(config, context as? LifecycleOwner)
    }
}
