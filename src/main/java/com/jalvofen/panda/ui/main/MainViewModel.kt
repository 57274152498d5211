/*
 * Decides when to offer a review prompt, sends feedback, checks deep links and refreshes purchase
 * info. An activity lifecycle callback registered at construction records whether the most
 * recently paused activity was one of the two detail screens. checkAndShowReview reads that flag
 * and emits a one-shot review type (0, 1 or 2) through reviewType. resolveDeepLink runs
 * DeepLinkRouter.route, logs analytics, then applies the onboarding check. The callback stored by
 * the latest registerActivityCallbacks call is unregistered in onCleared.
 */
package com.jalvofen.panda.ui.main

import android.app.Activity
import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ToastUtils
import com.jalvofen.libbase.appContext
import com.jalvofen.libbase.network.AppException
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.libbaseimpl.ext.request
import com.jalvofen.panda.analytics.AdjustLogger
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.manager.RemotePurchaseInfoManager
import com.jalvofen.panda.app.network.addCommonParts
import com.jalvofen.panda.app.network.apiService
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.app.util.SimpleActivityLifecycleCallbacks
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.model.bean.LiveDataEvent
import com.jalvofen.panda.data.repository.local.SolveyRepository
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.ui.detail.SolveyDetailActivity
import com.jalvofen.panda.ui.detail.SolveyStreamDetailActivityV2
import kotlinx.coroutines.launch

class MainViewModel : BaseViewModel() {

    private var activityLifecycleCallbacks: Application.ActivityLifecycleCallbacks? = null

    // 마지막 DetailActivity에 있는지 여부
    private var fromDetailActivity: String? = null
        private set

    var isFromDetailActivity = false
        private set

    /**
     * 30 days in milliseconds: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000, computed in Long because
     * the L suffixes keep it from overflowing Int.
     */
    private val intervalTime: Long = 30L * 24L * 60L * 60L * 1000L // 한달

    private val _reviewType = MutableLiveData<LiveDataEvent<Int>>()
    val reviewType: LiveData<LiveDataEvent<Int>> = _reviewType

    val repository: SolveyRepository = SolveyRepository(AppDatabase.database.solvedProblemDao())

    init {
        registerActivityCallbacks()
    }

    private fun noOp() {}
    private fun invokeSuccess(success: () -> Unit, result: Any?) { success.invoke() }
    private fun showErrorToast(error: AppException) { ToastUtils.showShort(error.message) }

    fun isDetailActivity(activity: Activity) = activity is SolveyDetailActivity || activity is SolveyStreamDetailActivityV2

    /**
     * 리뷰 요청 시 호출될 함수
     */
    fun checkAndShowReview() {

        viewModelScope.launch {

            // A prompt is considered only after leaving a detail screen, and only when the user
            // has neither called the Play review API nor sent feedback.
            if (isFromDetailActivity && !CacheUtil.isAlreadyCallGPReviewApi && !CacheUtil.isAlreadyFeedback) {

                val lastShowTime = CacheUtil.lastShowGoodeReviewTime

                // -1 means no prompt has been shown yet; otherwise more than 30 days must have
                // passed since the last one.
                if (lastShowTime == -1L || System.currentTimeMillis() - lastShowTime > intervalTime) {
                    // Type 0 takes precedence and is shown once, after the user reaches at least 3
                    // unique questions.
                    if (!CacheUtil.isAlreadyShowReviewDialog(0) && CacheUtil.globalUniqueQuestionCount >= 3) {
                        _reviewType.postValue(LiveDataEvent(0))
                    } else if (!CacheUtil.isAlreadyShowReviewDialog(1) || !CacheUtil.isAlreadyShowReviewDialog(2)) {

                        val firstInstallTime = CacheUtil.firstInstallTime.toLong()

                        // Whole days since install, by integer division. For example, 10 days 5
                        // hours gives 10, which selects type 1 (7 to 29 days). 30 or more selects
                        // type 2, and under 7 days nothing is posted.
                        val dayCount = (System.currentTimeMillis() - firstInstallTime) / (1000L * 60 * 60 * 24)

                        if (dayCount in 7..<30 && !CacheUtil.isAlreadyShowReviewDialog(1)) {
                            _reviewType.postValue(LiveDataEvent(1))
                        } else if (dayCount >= 30 && !CacheUtil.isAlreadyShowReviewDialog(2)) {
                            _reviewType.postValue(LiveDataEvent(2))
                        }
                    }
                }
            }

            // Runs after every check, whether or not a prompt was posted.
            fromDetailActivity = null
        }
    }

    fun feedback(
        title: List<String>,
        description: String,
        starNumber: Int? = null,
        success: () -> Unit = { noOp() },
    ) {
        val data = mutableMapOf<String, Any>()
        if (title.isNotEmpty()) {
            data["title"] = title.joinToString(", ")
        }
        if (description.isNotEmpty()) {
            data["description"] = description
        }

        // Nothing is sent when both the title list and the description are empty. Star and scene
        // alone never trigger a request.
        if (data.isEmpty()) return

        if (starNumber != null) {
            data["star"] = starNumber
        }
        data["scene"] = "solve"

        request(
            block = { apiService.feedback(addCommonParts(data)) },
            success = { invokeSuccess(success, it) },
            error = { showErrorToast(it) },
        )
    }

    /** 딥링크 해석 후 Analytics 보고 + 온보딩 완료 전 라우팅 차단. 차단되면 null 반환. */
    fun resolveDeepLink(value: String): DeepLinkRouter.Target? {
        val target = DeepLinkRouter.route(value) ?: return null
        // Logging happens before the onboarding check, so links that are later blocked are still
        // reported. The scheme field is the text before the first colon, or the whole value if
        // there is no colon.
        AdjustLogger.trackDeepLinkOpen(value)
        FirebaseLogger.logEvent(
            "App_DeepLink_Open",
            mapOf("target" to target.javaClass.simpleName, "scheme" to value.substringBefore(':')),
        )
        // The flag defaults to false, so when the preference is missing only QrLogin passes
        // canNavigate.
        val onboardingCompleted = Preferences.global.getBoolean("IsShowBoarding", false)
        return if (DeepLinkRouter.canNavigate(target, onboardingCompleted)) target else null
    }

    fun registerActivityCallbacks() {

        activityLifecycleCallbacks = object : SimpleActivityLifecycleCallbacks() {

            override fun onActivityPaused(activity: Activity) {
                super.onActivityPaused(activity)
                // Pause fires for the activity being left, so after leaving a detail screen the
                // flag stays true until some other activity pauses.
                isFromDetailActivity = isDetailActivity(activity)
            }

            override fun onActivityResumed(activity: Activity) {
                if (isDetailActivity(activity)) {
                    fromDetailActivity = "DetailActivity"
                }
            }
        }

        // Registered on the application context so the callback sees every activity in the app.
        appContext.registerActivityLifecycleCallbacks(activityLifecycleCallbacks!!)
    }


    /**
     * 미확인 개수 구독
     */
    fun observeUnreadCount(): LiveData<Int> = repository.observeUnreadCount()

    override fun onCleared() {
        super.onCleared()
        activityLifecycleCallbacks?.let { appContext.unregisterActivityLifecycleCallbacks(it) }
    }

    /** 첫 번째 위치가 선택되면 구매 정보를 갱신한다 */
    fun refreshPurchaseInfo(position: Int) {
        LogUtils.debugInfo("Main", position.toString())
        // Only tab position 0 refreshes purchase info. The work runs in viewModelScope, so it is
        // cancelled when the model is cleared.
        if (position == 0) {
            viewModelScope.launch {
                RemotePurchaseInfoManager.refreshPurchaseInfo("main_tab")
            }
        }
    }
}
