/*
 * Builds a numbered FAQ list inside a LinearLayout and wires up the terms and privacy links below
 * it. On construction the binding is inflated, then populateFaqs creates each question directly or
 * through addFaqWithAnswers or addPaymentFaq. Each of these paths ends in addFaqItem, which wraps
 * the FaqData in a FaqItemView and appends it to both items and llFaqItems. Question numbers come
 * from one running counter, so the payment entry is always last. Link taps hand the configured URL
 * to an ACTION_VIEW intent.
 */
package com.jalvofen.panda.ui.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.blankj.utilcode.util.StringUtils
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.R
import com.jalvofen.panda.app.ad.AdGate
import com.jalvofen.panda.app.ad.AdModeCopy
import com.jalvofen.panda.app.util.AppUrlConfig
import com.jalvofen.panda.databinding.ViewFaqAreaBinding

class FaqAreaView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Declared before init, so llFaqItems already exists when populateFaqs runs; attachToParent
     * true makes the inflated layout a child of this view.
     */
    private val binding = ViewFaqAreaBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Holds every created FaqItemView in the same order as they appear in llFaqItems.
     */
    private val items = mutableListOf<FaqItemView>()

    init {
        populateFaqs()
        bindLinkListeners()
    }

    /** 添加一个 FAQ 项 */
    fun addFaqItem(data: FaqData) {
        val itemView = FaqItemView(context).apply {
            setFaqData(data)
            // The empty listener means a tap only toggles the item's own expansion.
            setOnItemClickListener { }
        }
        items.add(itemView)
        binding.llFaqItems.addView(itemView)
    }

    /**
     * 生成支付问题 FAQ 项
     */
    private fun addPaymentFaq(index: Int) {
        // The number prefix is built here, e.g. index 2 gives "2. " followed by the resource text.
        val questionText = "$index. ${StringUtils.getString(R.string.i_have_already_subscribed)}"

        val answerText = StringUtils.getString(R.string.there_are_several)

        val subItems = listOf(
            FaqSubItem(text = StringUtils.getString(R.string.please_make_sure_you)),
            FaqSubItem(text = StringUtils.getString(R.string.payment_issues))
        )

        // A single answer whose two sub-items are shown as separate rows under its text.
        val answers = listOf(
            FaqAnswer(
                text = answerText,
                subItems = subItems
            )
        )

        addFaqItem(
            FaqData(
                question = questionText,
                answers = answers
            )
        )
    }

    /**
     * Each answer resource becomes its own FaqAnswer without sub-items, kept in vararg order; with
     * no answerRes the item gets an empty answer list.
     */
    private fun addFaqWithAnswers(index: Int, questionRes: Int, vararg answerRes: Int) {
        val question = "$index. ${StringUtils.getString(questionRes)}"
        val answers = answerRes.map { res ->
            FaqAnswer(text = StringUtils.getString(res))
        }

        addFaqItem(
            FaqData(
                question = question,
                answers = answers
            )
        )
    }

    private fun openPrivacyPolicy() = openUrl(AppUrlConfig.privacyPolicyURL)

    private fun openTermsOfService() = openUrl(AppUrlConfig.termsOfServiceURL)

    /**
     * Any exception from parsing or startActivity, such as ActivityNotFoundException when nothing
     * can handle the URL, is caught and only logged, so a link tap cannot crash the view.
     */
    private fun openUrl(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            context.startActivity(intent)
        } catch (e: Exception) {
            LogUtils.debugInfo("FaqAreaView", "打开URL失败: $url, 错误: ${e.message}")
        }
    }

    private fun bindLinkListeners() {
        binding.tvTerms.setOnClickListener { openTermsOfService() }
        binding.tvPrivacy.setOnClickListener { openPrivacyPolicy() }
    }

    /** 初始化 FAQ 数据 */
    private fun populateFaqs() {
        // Counter trace: the membership question takes 1; with the experiment on the two extra
        // questions take 2 and 3 and payment gets 4, otherwise payment gets 2.
        var questionIndex = 1
        val freeTrialQuestion = "$questionIndex. ${StringUtils.getString(AdModeCopy.membershipQuestion)}"
        val answers1 = listOf(FaqAnswer(text = StringUtils.getString(AdModeCopy.membershipDescription)))
        addFaqItem(FaqData(question = freeTrialQuestion, answers = answers1))
        questionIndex++

        if (AdGate.isNoAdsExperiment) {
            // The three answer resources after the named questionRes are collected as varargs and
            // shown as three paragraphs.
            addFaqWithAnswers(
                index = questionIndex,
                questionRes = R.string.vip_how_fennevan_works_question,
                R.string.vip_how_fennevan_works_scan,
                R.string.vip_how_fennevan_works_solve,
                R.string.vip_how_fennevan_works_explain
            )
            questionIndex++

            addFaqWithAnswers(
                index = questionIndex,
                questionRes = R.string.vip_supported_problems_question,
                R.string.vip_supported_problems_answer
            )
            questionIndex++
        }

        // 付费问题
        addPaymentFaq(questionIndex)
    }

}
