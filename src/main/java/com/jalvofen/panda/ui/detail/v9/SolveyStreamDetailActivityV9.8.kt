package com.jalvofen.panda.ui.detail.v9

import android.net.Uri
import android.os.Bundle
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.StringUtils
import com.google.android.material.appbar.AppBarLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbaseimpl.base.BaseActivity
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.ad.AdGate
import com.jalvofen.panda.databinding.ActivitySolveyStreamDetailV9Binding
import com.jalvofen.panda.ui.detail.SolveDetailHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.Volatile
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class SolveyStreamDetailActivityV9 : BaseActivity<SolveDetailV9ViewModel, ActivitySolveyStreamDetailV9Binding>(), SolveDetailHelper {

    override fun onResume() {
        super.onResume()
        if (!AdGate.isNoAdsExperiment) return
        // Locale.US keeps the digits ASCII, so the "yyyy-MM-dd" string stays comparable between
        // resumes.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        val last = cachedAnswerId
        // Stored before the comparison so the next resume compares against today, whether or not a
        // re-check runs now.
        cachedAnswerId = today
        // A null value means the first resume; re-check only when the calendar day changed since the last resume.
        if (last != null && last != today) {
            lifecycleScope.launch {
                // With no answer shown there is nothing to re-check, and the stored day still
                // advances.
                val answerId = currentAnswerId ?: return@launch
                val isAnswerSuccess = resolveQuotaLock(answerId)
                applyQuotaLock(isAnswerSuccess)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves whether the answer occlusion was showing, so it can be restored after the activity
        // is recreated.
        outState.putBoolean("key_answer_occlusion_visible", mDatabind.layoutAnswerOcclusion.isVisible)
    }

    private var answersAdapter: AnswersPagerAdapterV9? = null
    private var offsetChangedListener: AppBarLayout.OnOffsetChangedListener? = null
    private var pendingRunnable2: Runnable? = null

    private var currentImagePath: String? = null

    private val pendingAnswerIds: Set<String> = emptySet()

    /** 当前显示的答案 ID */
    private var currentAnswerId: String? = null

    private val appResolveViewModel by inject<AppResolveDetailViewModelV3>()

    fun onSectionTabClickFromH5(tabKey: String?, tabTitle: String?) {
        if (!isFinishing && !isDestroyed) {
            LogUtils.debugInfo("v9Tag", "H5 section tab click: key=$tabKey, title=$tabTitle")
            logSectionTabClick(tabKey, tabTitle)
            collapseThinkingAndAppBar()
        }
    }

    fun onSolvingCompleteEvent(answerId: String) {
        if (isFinishing || isDestroyed) return
        // Completion events for any answer other than the one on screen are dropped, so a late
        // event cannot overwrite the current thinking view or its saved time.
        if (answerId != currentAnswerId) {
            LogUtils.debugInfo("v9Tag", "忽略非当前答案的SolvingComplete事件: answerId=$answerId, current=$currentAnswerId")
            return
        }
        // The thinking model is bound before the view is asked for its elapsed time.
        bindThinkingModel(answerId)
        val thinkingTime = mDatabind.thinkingView.onSolvingCompleteEvent()
        App.solveVMV3.saveThinkingTime(answerId, thinkingTime)
        LogUtils.debugInfo("v9Tag", "Thinking完成: answerId=$answerId, thinkingTime=${thinkingTime}秒")
    }

    private fun releaseScrollCallbacks() {
        // Both references are nulled after removal, so repeated calls do nothing.
        offsetChangedListener?.let { mDatabind.appBarLayout.removeOnOffsetChangedListener(it) }
        offsetChangedListener = null
        pendingRunnable2?.let { mBaseHandler.removeCallbacks(it) }
        pendingRunnable2 = null
    }

    private fun refreshAnnotationEntry() {
        val fragment = getCurrentFragment()
        if (fragment == null) {
            hideAnnotationEntry()
        } else {
            fragment.syncAnnotationEntry()
        }
    }


    override fun performReAnswer(
        attemptNo: Int, fromAnswerId: String, selectedTags: List<String>,
        userInput: String, imageUris: List<Uri>, isHaveSubmit: Boolean
    ) {
        LogUtils.debugInfo("v9Tag", "重解功能暂不支持")
    }

    private fun collapseThinkingAndAppBar() {
        // Listeners and delayed runnables are dropped before the animated collapse, so none of
        // them fire while it runs.
        releaseScrollCallbacks()
        collapseThinkingIfExpanded()
        mDatabind.appBarLayout.setExpanded(false, true)
    }

    private fun syncQuotaLockAfterRetryStarted() {
        // Re-locks only in the no-ads experiment while its occlusion is shown, treating the new
        // attempt as not yet successful.
        if (AdGate.isNoAdsExperiment && occlusionNoAdsShown) {
            lifecycleScope.launch {
                val locked = lockFreeSolveQuota(isAnswerSuccess = false)
                applyQuotaLock(locked)
            }
        }
    }

    /**
     * 获取当前 AppBarLayout 的瞬时偏移 (topAndBottomOffset)
     */
    private fun getAppBarTopOffset(): Int {
        // Returns 0 when the bar is not in a CoordinatorLayout or has no AppBarLayout.Behavior, so
        // callers never get null.
        val layoutParams = mDatabind.appBarLayout.layoutParams
        if (layoutParams is CoordinatorLayout.LayoutParams) {
            val behavior = layoutParams.behavior
            if (behavior is AppBarLayout.Behavior) {
                return behavior.topAndBottomOffset
            }
        }
        return 0
    }

    private var currentModelId: String? = null
    private var selectedModelIndex: Int = 0
    private var occlusionNoAdsShown: Boolean = false
    /**
     * Holds the last resume's day string, not an answer ID.
     */
    @Volatile private var cachedAnswerId: String? = null
    private var lastTopOffset: Int = 0

    private fun setModelSelection(index: Int, option: ModelOption) {
        // The index is stored before the option is applied.
        selectedModelIndex = index
        applyModelOption(option)
    }

    override fun resetPagerHeightForFragment(answerId: String) {
    }

    /** 重解答案 */
    fun retryAnswer(fromAnswerId: String, answerDisplayModel: String) {
        lifecycleScope.launch {
            when (val result = mViewModel.buildRetryAnswerRequest(fromAnswerId, answerDisplayModel)) {
                is SolveDetailV9ViewModel.RetryAnswerResult.Success -> {
                    FirebaseLogger.logEvent(
                        "Solve_Reanswer_Click",
                        mapOf(
                            "questionId" to result.questionId,
                            "answerId" to result.answerId,
                            "answerPosition" to result.attemptNo,
                            "fromAnswerId" to result.fromAnswerId,
                            "answerDisplayModel" to result.modelId
                        )
                    )

                    // Set before selectCurrentModel so the selector shows the model of this retry.
                    currentModelId = result.modelId

                    val allData = answersAdapter?.allData ?: emptyList()
                    // A missing adapter or an unknown answer gives -1, and the pager then stays
                    // where it is.
                    val position = allData.indexOfFirst { it.answerId == fromAnswerId }
                    if (position >= 0) {
                        mDatabind.answersPager.setCurrentItem(position, true)
                        LogUtils.debugInfo("v9Tag", "重试答案，复用现有Fragment: answerId=$fromAnswerId, position=$position")
                    }

                    selectCurrentModel()

                    LiveEventBus.get("event_hide_re_answer", Boolean::class.java).post(false)
                    App.solveVMV3.streamReSolveV9Data(
                        result.imagePath ?: currentImagePath,
                        result.problem?.questionText,
                        result.requestBean,
                        result.fromAnswerId
                    )
                    syncQuotaLockAfterRetryStarted()
                    LogUtils.debugInfo(
                        "v9Tag",
                        "重试答案，调用重解接口: answerId=$fromAnswerId, fromAnswerId=${result.fromAnswerId}, answerDisplayModel=$answerDisplayModel"
                    )
                }

                is SolveDetailV9ViewModel.RetryAnswerResult.Error -> {
                    LogUtils.debugInfo("v9Tag", "重试答案失败: ${result.message}")
                    // The selector is reset to the current model, so a failed retry does not leave
                    // another model chosen.
                    selectCurrentModel()
                    showToast(StringUtils.getString(R.string.please_wait_the_answer))
                }
            }
        }
    }

    fun retryFirstSolve(answerId: String, answerDisplayModel: String) {
        lifecycleScope.launch {
            when (val result = mViewModel.buildRetryFirstSolveRequest(answerId, answerDisplayModel)) {
                is SolveDetailV9ViewModel.RetryFirstSolveResult.Success -> {
                    App.solveVMV3.streamSolveV9Data(
                        result.imagePath ?: currentImagePath,
                        result.questionText,
                        result.requestBean
                    )
                    syncQuotaLockAfterRetryStarted()
                    LogUtils.debugInfo(
                        "v9Tag",
                        "首解重试: questionId=${mViewModel.questionId}, answerId=$answerId, answerDisplayModel=$answerDisplayModel"
                    )
                }

                is SolveDetailV9ViewModel.RetryFirstSolveResult.Error -> {
                    LogUtils.debugInfo("v9Tag", "首解重试失败: ${result.message}")
                }
            }
        }
    }

}
