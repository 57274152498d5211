/*
 * Shows a stored solved problem chosen by a questionId intent extra. initView reads the extras,
 * starts loading through the view model and wires the helpful-solution buttons. It then observes
 * solvedProblem to load the photo, build numbered step rows rendered in WebViews, and restore the
 * saved feedback state. Yes and No each log an analytics event tagged with QNumber and send
 * feedback "1" or "0". Their callbacks store that value in the view model and update the
 * helpful-solution view. No and the "tell" entry also open SolutionFeedbackDialog, and a
 * submission there records "2". The companion holds the handlers as functions taking the activity
 * as their first argument. Both the back button and the hardware back key go through showAD, which
 * finishes the activity.
 */
package com.jalvofen.panda.ui.detail

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbaseimpl.base.BaseActivity
import com.jalvofen.libbaseimpl.ext.dp
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.app.util.MathJaxUtil
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.databinding.ActivitySolveyDetailBinding
import com.jalvofen.panda.ui.gift.FlashDealViewModel
import com.jalvofen.panda.ui.view.SolutionFeedbackDialog
import java.io.File

class SolveyDetailActivity : BaseActivity<SolveyDetailViewModel, ActivitySolveyDetailBinding>() {

    /**
     * Assigned in initView from this activity's ViewModelProvider.
     */
    private lateinit var flashDealViewModel: FlashDealViewModel

    /**
     * Passed to questionYesFeedback. Nothing in this class changes it from 1.
     */
    private var feedbackPosition = 1

    /**
     * Resolved by findViewById on first access, so it must not be read before the activity's
     * layout is in place.
     */
    private val helpfulSolutionViewLazy = lazy { createHelpfulSolutionView(this) }
    val helpfulSolutionView: HelpfulSolutionView by helpfulSolutionViewLazy

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets callers start this activity from a non-Activity context. The
         * from extra defaults to "history" here.
         */
        fun toSolveyDetailActivity(context: Context, questionId: String, from: String = "history") {
            val intent = Intent(
                context,
                SolveyDetailActivity::class.java
            ).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra("questionId", questionId)
                putExtra("from", from)
            }
            context.startActivity(intent)
        }

        private fun createHelpfulSolutionView(activity: SolveyDetailActivity): HelpfulSolutionView {
            return activity.findViewById(R.id.view_helpful_solution)
        }

        private fun onNoButtonClicked(activity: SolveyDetailActivity) {
            val props = mutableMapOf<String, Any>()
            // QNumber is added only when isMultipleMode is non-null. Otherwise the event is logged
            // with no properties.
            val isMulQuestion = App.appResolveDetailViewModelV2.isMultipleMode
            isMulQuestion?.let {
                props["QNumber"] = if (it) "Multiple" else "Single"
            }
            FirebaseLogger.logEvent("Solve_Solving_PageEnter_nohelp_click", props)
            // The "0" request is sent and the detail dialog opens at once, without waiting for the
            // request's callback.
            activity.mViewModel.questionFeedback(
                activity.mViewModel.questionId,
                "0") { success -> onNoFeedbackSubmitted(activity, success) }
            activity.showSolutionbackDialog()
        }

        private fun onNoFeedbackSubmitted(activity: SolveyDetailActivity, success: Boolean) {
            // Handles the callback's success value the same way either way. The view switches to
            // its No state and "0" is stored as this question's feedback.
            activity.helpfulSolutionView.questionNoFeedback()
            activity.mViewModel.setFeedback("0", activity.mViewModel.questionId)
            activity.helpfulSolutionView.hasFeedback("0")
        }

        private fun onTellFennevanClicked(activity: SolveyDetailActivity) {
            activity.showSolutionbackDialog()
        }

        private fun onYesButtonClicked(activity: SolveyDetailActivity) {
            val props = mutableMapOf<String, Any>()
            val isMulQuestion = App.appResolveDetailViewModelV2.isMultipleMode
            isMulQuestion?.let {
                props["QNumber"] = if (it) "Multiple" else "Single"
            }
            FirebaseLogger.logEvent("Solve_Solving_PageEnter_helpful_click", props)
            activity.mViewModel.questionFeedback(
                activity.mViewModel.questionId,
                "1") { success -> onYesFeedbackSubmitted(activity, success) }
        }

        private fun onYesFeedbackSubmitted(activity: SolveyDetailActivity, success: Boolean) {
            // feedbackPosition is 1 unless changed elsewhere. The stored feedback becomes "1".
            activity.helpfulSolutionView.questionYesFeedback(
                activity.feedbackPosition
            )
            activity.mViewModel.setFeedback("1", activity.mViewModel.questionId)
            activity.helpfulSolutionView.hasFeedback("1")
        }

        private fun onProblemLoaded(activity: SolveyDetailActivity, problem: SolvedProblem) {
            // The image is loaded only when imagePath is non-null. Glide reads it as a local file.
            val path = problem.imagePath
            path?.let {
                Glide.with(activity)
                    .load(File(path))
                    .into(activity.mDatabind.viewImage)
            }
            activity.addStepViews(
                activity,
                activity.mDatabind.lySteps,
                problem.answer
            )
            // Restores whatever feedback value the loaded problem carries, so the buttons reflect
            // earlier answers.
            activity.helpfulSolutionView.hasFeedback(problem.feedback)
        }

        private fun onBackClicked(activity: SolveyDetailActivity, view: View?) {
            activity.showAD()
        }

        private fun onFeedbackSubmitted(
            activity: SolveyDetailActivity,
            dialog: SolutionFeedbackDialog,
            feedback: String,
            selectedTags: List<String>
        ) {
            // Sends the current solvedProblem value with the chosen tags and text. The dialog is
            // dismissed immediately rather than after the request finishes.
            activity.mViewModel.feedback(
                activity.mViewModel.solvedProblem.value,
                selectedTags,
                feedback,
                null
            ) { onFeedbackSuccess(activity) }
            dialog.dismiss()
        }

        /**
         * "2" marks detailed feedback, and CacheUtil's already-feedback flag is set as well.
         */
        private fun onFeedbackSuccess(activity: SolveyDetailActivity) {
            activity.mViewModel.setFeedback("2", activity.mViewModel.questionId)
            activity.helpfulSolutionView.hasFeedback("2")
            CacheUtil.setAlreadyFeedback(true)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        flashDealViewModel = ViewModelProvider(this)[FlashDealViewModel::class.java]
        // With no questionId the activity finishes and initView returns before anything else is
        // set up. A missing from defaults to "ocr", unlike the launcher's default of "history".
        mViewModel.questionId = intent.getStringExtra("questionId") ?: run { finish(); return }
        mViewModel.from = intent.getStringExtra("from") ?: "ocr"

        mViewModel.getSolveProblemByQuestionId()

        mViewModel.readProblem(mViewModel.questionId)

        // Must run after questionId is set, since the click handlers read mViewModel.questionId.
        bindHelpfulSolutionListeners()

        // Runs on every emission. Each run appends another set of step views to lySteps.
        mViewModel.solvedProblem.observe(this) { problem ->
            onProblemLoaded(this, problem)
        }

        mDatabind.btnBack.setOnClickListener { view -> onBackClicked(this, view) }

        recordLog()
    }

    private fun bindHelpfulSolutionListeners() {
        helpfulSolutionView.onYesButtonClick = { onYesButtonClicked(this) }
        helpfulSolutionView.onNoButtonClick = { onNoButtonClicked(this) }
        helpfulSolutionView.llTellFennevanClick = { onTellFennevanClicked(this) }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        LogUtils.debugInfo("solveyDetailActivity onKeyDown keyCode:$keyCode")
        // Back key: showAD finishes the activity, and super.onKeyDown still receives the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showAD()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
    }

    fun recordLog() {
        // The first-entry check runs before recordInSolveyDetail is called in this method.
        if (CacheUtil.isFirstInSolveyDetail()) {
            // 只要进入 第一次触发
            FirebaseLogger.logEvent("Solve_Solving_FirstPageEnter")
        }
        val props = mutableMapOf<String, Any>()
        CacheUtil.recordInSolveyDetail()
        // Records questionId, which was already set in initView before this call.
        CacheUtil.recordUniqueSolveyDetail(mViewModel.questionId)
        val isMultipleMode = App.appResolveDetailViewModelV2.isMultipleMode

        isMultipleMode?.let {
            props["QNumber"] = if (it) "Multiple" else "Single"
        }
        FirebaseLogger.logEvent("Solve_Solving_PageEnter", props)
    }

    fun showAD(){
        finish()
    }
    private fun addStepViews(
        context: Context,
        layout: LinearLayout,
        dataList: List<String>?
    ) {
        dataList?.let {
            val inflater =
                LayoutInflater.from(context) // 使用传入的 Context 参数

            // Example with three steps: steps 1 and 2 show numbers "1" and "2" with v_line
            // visible. The last step hides v_line and shows a divider line in place of a number.
            for ((index, step) in dataList.withIndex()) {
                // Inflate Step View
                val stepView: View = inflater.inflate(
                    R.layout.solvey_detail_item,
                    layout,
                    false
                ) // 使用 layout 参数
                val webView =
                    stepView.findViewById<WebView>(R.id.webview)
                val rlIndex =
                    stepView.findViewById<RelativeLayout>(R.id.rl_index)
                if (index == dataList.size - 1) { // 如果是最后一个步骤项
                    // 隐藏 View 并添加竖线
                    stepView.findViewById<View>(R.id.v_line).visibility =
                        View.INVISIBLE
                    rlIndex.addView(createDividerLine(context))
                } else {
                    // 添加序号
                    stepView.findViewById<View>(R.id.v_line).visibility =
                        View.VISIBLE
                    val indexTextView =
                        createStepNumberView(context)
                    indexTextView.text = (index + 1).toString()
                    rlIndex.addView(indexTextView)
                }

                // Each step string is rendered into its own WebView through MathJaxUtil before the
                // row is added.
                MathJaxUtil.loadHtmlToWebView(webView, context, step)
                layout.addView(stepView) // 添加 stepView 到 layout
            }
        }
    }

    private fun createDividerLine(context: Context): View {
        // A 10dp-wide line filling the parent's height, centred horizontally, with 20dp top and
        // bottom margins.
        val line = View(context)
        val marginLayoutParams =
            RelativeLayout.LayoutParams(
                10.dp,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        marginLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        marginLayoutParams.topMargin = 20.dp
        marginLayoutParams.bottomMargin = 20.dp

        line.layoutParams = marginLayoutParams
        line.setBackgroundColor(Color.parseColor("#007AFF"))
        return line
    }

    private fun createStepNumberView(context: Context): TextView {
        // A 20dp square label, centred horizontally and 28dp from the top, drawn on the
        // circle_c111111_shape background.
        val indexTextView = TextView(context)
        indexTextView.setTextColor(Color.parseColor("#111111"))
        indexTextView.textSize = 12f
        indexTextView.gravity = Gravity.CENTER
        val relativeParams =
            RelativeLayout.LayoutParams(20.dp, 20.dp)
        relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        relativeParams.topMargin = 28.dp
        indexTextView.layoutParams = relativeParams
        indexTextView.setBackgroundResource(R.drawable.circle_c111111_shape)
        return indexTextView
    }

    fun showSolutionbackDialog() {
        // A new dialog is created on each call. Its submit callback receives the feedback text and
        // the selected tags.
        val dialog = SolutionFeedbackDialog(this)
        dialog.show { feedback, selectedTags ->
            onFeedbackSubmitted(
                this,
                dialog,
                feedback,
                selectedTags
            )
        }
    }
}
