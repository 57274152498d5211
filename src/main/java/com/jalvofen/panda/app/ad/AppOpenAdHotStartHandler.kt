/*
 * Decides whether to show an interstitial as an app-open ad when the app returns to the
 * foreground, and logs every decision and ad event to FirebaseLogger. handleHotStart turns away
 * Plus users, re-entrant calls and a one-shot skip flag, then handleFrequencyControl reads a show
 * phase and timestamps from Preferences.global. It allows the first show of each calendar day, and
 * later shows only once 120 seconds have passed since the last one. showInterstitialAd shows
 * through AppOpenPaulHelper when it reports ready, otherwise asks it to load, and wires show,
 * close, click and failure callbacks. Phase and times are written only on show success, so a
 * failed or unready attempt leaves the phase unchanged for the next hot start.
 */
package com.jalvofen.panda.app.ad

import android.app.Activity
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.ad.manager.AdCallbacks
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.preference.Preferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * 分组3：热启动开屏广告处理器（插页广告作为开屏广告展示）
 *
 * 实现开屏广告逻辑
 * 频次说明：当天第1次热启动展示；之后距离上次热启动展示满 120 秒才再次展示
 * 广告组名称：Test_Android_HotStartV3_TestC
 */
object AppOpenAdHotStartHandler {

    /**
     * Public key holding the yyyy-MM-dd date of the last successful show; markShownToday writes it
     * and shouldShowAppOpenAdToday reads it.
     */
    const val APP_OPEN_AD_DATE = "lastAppOpenAdShownDate"
    
    // 分组3：存储键
    private const val KEY_FIRST_SHOW_TIME_V2 = "group3_first_show_time_v2"
    private const val KEY_LAST_HOT_START_TIME_V2 = "group3_last_hot_start_time_v2"
    /**
     * Only phases 0 and 1 are handled; any other stored value shows nothing until a new day resets
     * it to 0.
     */
    private const val KEY_SHOW_PHASE_V2 = "group3_show_phase_v2" // 0=初始, 1=已展示第1次
    
    // 热启动并发控制
    @Volatile private var hotStartInProgress = false
    
    /**
     * 判断今日是否应该展示开屏广告
     */
    fun shouldShowAppOpenAdToday(): Boolean {
        // Dates use the device default time zone and locale, so the answer changes at local
        // midnight.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        val lastShowDate = Preferences.global.getString(APP_OPEN_AD_DATE, "")
        val shouldShow = today != lastShowDate
        LogUtils.debugInfo("广告服务", "今日是否应该展示开屏广告：$shouldShow (今日：$today, 上次展示：$lastShowDate)")
        return shouldShow
    }
    
    /**
     * 标记今日已展示
     */
    fun markShownToday() {
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        Preferences.global.putString(APP_OPEN_AD_DATE, today)
        LogUtils.debugInfo("广告服务", "标记今日已展示开屏广告：$today")
    }
    
    /**
     * 设置下一次开屏广告不展示
     */
    fun setSkipNextShow(reason: String = "") {
        val currentTime = System.currentTimeMillis()
        // shouldSkipByFlag checks only the sign of this value and compares the stored time with
        // nothing, so the flag stays set until a hot start consumes it or clearSkipFlag runs.
        skipNextShowTime = currentTime
        skipNextShowReason = reason
        LogUtils.debugInfo("广告服务", "设置跳过下次开屏广告展示，原因：$reason")
    }
    
    @Volatile private var skipNextShowTime = -1L // 负值表示不跳过
    private var skipNextShowReason = ""

    /**
     * 判断是否应该跳过展示
     */
    private fun shouldSkipByFlag(): Boolean {
        // Any value of zero or more means a skip is pending; -1 is the cleared state.
        if (skipNextShowTime >= 0L) {
            LogUtils.debugInfo("广告服务", "跳过展示广告")
            return true
        }
        return false
    }
    
    /**
     * 清除跳过标志
     */
    fun clearSkipFlag() {
        skipNextShowTime = -1
        skipNextShowReason = ""
        LogUtils.debugInfo("广告服务", "清除跳过开屏广告标志")
    }
    
    /**
     * 保存第1次展示记录
     */
    private fun recordFirstShow() {
        // Moves to phase 1 and starts the 120-second cooldown from this moment; the first-show
        // time is also what handleFrequencyControl checks to detect a new day.
        Preferences.global.putLong(KEY_FIRST_SHOW_TIME_V2, System.currentTimeMillis())
        Preferences.global.putLong(KEY_LAST_HOT_START_TIME_V2, System.currentTimeMillis())
        Preferences.global.putInt(KEY_SHOW_PHASE_V2, 1)
        
        LogUtils.debugInfo("广告服务", "分组3：更新第1次展示记录")
    }
    
    /**
     * 第1次展示完成后，立即请求加载下一轮广告
     */
    private fun reloadAdsAfterFirstShow() {
        // Requests the next ad once the first one is closed, so one can be ready when the cooldown
        // ends.
        AppOpenPaulHelper.loadAds()
        LogUtils.debugInfo("广告服务", "分组3：第1次展示完成，重新请求")
    }

    /**
     * 热启动处理
     * 使用标志位避免重复调用；若正在处理则直接跳过。
     */
    fun handleHotStart(activity: Activity) {
        // Plus users are rejected before the in-progress and skip checks, so a pending skip flag
        // is left untouched for them.
        if (CacheUtil.isPlusUser()) {
            LogUtils.debugInfo("广告服务", "当前是会员，不展示广告")
            // 统一发送频控拒绝埋点
            FirebaseLogger.logEvent(
                "Intmode_Int_Request_Reject", mapOf(
                    "Ad_Position" to AdPosition.HotStart.value,
                    "Reject_Reason" to ADShowRejectReason.Freq_Vip.value
                )
            )
            return
        }
        // 防抖：正在处理中则直接忽略本次调用，避免连续触发
        if (hotStartInProgress) {
            LogUtils.debugInfo("广告服务", "正在处理热启动广告，跳过重复调用")
            FirebaseLogger.logEvent(
                "Intmode_Int_Request_Reject", mapOf(
                    "Ad_Position" to AdPosition.HotStart.value,
                    "Reject_Reason" to ADShowRejectReason.Freq_Page_No.value, // 非用户主动行为造成，算作页面广告频控
                    "Reject_Reason_Msg" to "正在处理热启动广告，跳过重复调用"
                )
            )
            return
        }
        // The finally block releases the flag as soon as this call returns, so it guards only the
        // work inside this call, not the wait for ad callbacks.
        hotStartInProgress = true
        
        try {
            LogUtils.debugInfo("广告服务", "开始处理热启动开屏广告逻辑")
            
            // 检查 setSkipNextShow 标志
            if (shouldSkipByFlag()) {
                LogUtils.debugInfo("广告服务", "检测到跳过标志，跳过本次开屏广告展示")
                FirebaseLogger.logEvent(
                    "Intmode_Int_Request_Reject", mapOf(
                        "Ad_Position" to AdPosition.HotStart.value,
                        "Reject_Reason" to ADShowRejectReason.Freq_Page_No.value,
                        "Reject_Reason_Msg" to skipNextShowReason
                    )
                )
                // The skip covers a single hot start: the flag is cleared right after it is used.
                clearSkipFlag()
                return
            }
            
            handleFrequencyControl(activity)
        } finally {
            hotStartInProgress = false
        }
    }
    
    private fun handleFrequencyControl(activity: Activity) {
        LogUtils.debugInfo("广告服务", "分组3：复杂频控逻辑的插页广告")
        val now = System.currentTimeMillis()
        
        // 读取V2存储
        val firstShowTime = Preferences.global.getLong(KEY_FIRST_SHOW_TIME_V2, 0L)
        // Example: a first show at 09:00 yesterday makes isSameDay false, so the phase resets to 0
        // and both times are removed; a stored 0 (never shown) takes the same path.
        var showPhase = Preferences.global.getInt(KEY_SHOW_PHASE_V2, 0)
        
        // 检查日期是否变更，如果变更则重置
        if (!isSameDay(firstShowTime)) {
            LogUtils.debugInfo("广告服务", "分组3：检测到日期变更，重置展示阶段")
            showPhase = 0
            Preferences.global.putInt(KEY_SHOW_PHASE_V2, 0)
            Preferences.global.remove(KEY_FIRST_SHOW_TIME_V2)
            Preferences.global.remove(KEY_LAST_HOT_START_TIME_V2)
        }
        /*  阶段记录：
         0: 未展示第1次展示；
         1: 已展示第1次展示；
         */
        when (showPhase) { // 根据展示阶段决策
            0 -> { // 首次进入
                LogUtils.debugInfo("广告服务", "分组3：第1次展示插页广告作为开屏广告")
                // Only the success callback moves to phase 1; if the ad is not ready or fails to
                // show, the phase stays 0 and the next hot start tries again.
                showInterstitialAd(activity, "Test_Android_HotStartV3_TestC", { recordFirstShow()}, { reloadAdsAfterFirstShow()})
            }
            1 -> { //第2次热启动，已展示第1次展示
                // Measured from the last successful show, which both recordFirstShow and
                // recordHotStartShow write. Example: last show at 10:00:00 and a hot start at
                // 10:01:30 gives 90000 ms, below 120000, so the request is rejected as cooling; at
                // 10:02:00 it is exactly 120000 and the ad shows.
                val timeSinceLastHotStart = now - Preferences.global.getLong(KEY_LAST_HOT_START_TIME_V2, 0L)
                // 距离上次热启动展示超过120秒
                if (timeSinceLastHotStart >= 120000L) {
                    LogUtils.debugInfo("广告服务", "分组3：热启动阶段展示插页广告")
                    showInterstitialAd(activity, "Test_Android_HotStartV3_TestC", { recordHotStartShow() }, { reloadAdsAfterCooldown() })
                } else {
                    FirebaseLogger.logEvent("Intmode_Int_Request_Reject", mapOf(
                            "Ad_Position" to AdPosition.HotStart.value,
                            "Reject_Reason" to ADShowRejectReason.Freq_Cooling.value
                        ))
                    LogUtils.debugInfo("广告服务", "分组3：距离上次热启动展示不足2分钟，跳过")
                }
            }
        }
    }
    
    /**
     * 判断时间戳是否为同一天
     *
     * 时间戳为 0 代表"从未记录"，不是有效日期，一律返回 false：
     * Long 默认值 0 会被误判为 1970-01-01。
     */
    private fun isSameDay(timestamp: Long): Boolean {
        if (timestamp <= 0L) return false
        val todayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val today = todayFormat.format(Date())
        // Both dates go through the same formatter, so the comparison is by local calendar day,
        // not by a 24-hour window.
        val timestampDate = todayFormat.format(Date(timestamp))
        return today == timestampDate
    }

    private fun recordHotStartShow() {
        // Only the cooldown start moves; the first-show time is left as is, so the day reset still
        // follows the first show of the day.
        Preferences.global.putLong(KEY_LAST_HOT_START_TIME_V2, System.currentTimeMillis())
        LogUtils.debugInfo("广告服务", "分组3：更新热启动展示记录")
    }

    private fun reloadAdsAfterCooldown() {
        AppOpenPaulHelper.loadAds()
        LogUtils.debugInfo("广告服务", "分组3：间隔2分钟展示完成，重新请求")
    }

    /**
     * 复用统一的插页广告加载与展示逻辑
     * 广告未准备好时重新加载
     * 
     * @param activity 当前Activity
     * @param group 广告组名称
     * @param onShowSuccess 展示成功回调（用于更新展示记录）
     * @param onAdClosed 广告关闭回调
     */
    private fun showInterstitialAd(
        activity: Activity, 
        group: String, 
        onShowSuccess: (() -> Unit)?, // New callback for show success
        onAdClosed: (() -> Unit)? // Closed callback
    ) {
        // 生成 sessionId
        val sessionId = UUID.randomUUID().toString()

        // 保存基础信息
        val baseLogInfo = mutableMapOf<String, Any>(
            "session_id" to sessionId,
            "Ad_Position" to AdPosition.HotStart.value,
            "Ad_Format" to AdType.INTERSTITIAL.typeName,
            "group" to group
        )
        
        // 请求发起事件
        FirebaseLogger.logEvent("Intmode_Int_Request_Sent", baseLogInfo)

        val appOpenAdHelper = AppOpenPaulHelper
        // When the ad is not ready, a load is requested and no later show is scheduled, so an ad
        // can appear only on a later hot start.
        if (appOpenAdHelper.isReadyToShowAd()) {
            LogUtils.debugInfo("广告服务", "$group：插页广告已准备好，作为开屏广告展示")

            // ① ads_apphot_start（展示广告时触发，热启动点亮一层）
            FirebaseLogger.logEvent("ads_apphot_start", baseLogInfo.toMutableMap().apply {
                // Works on a copy, so Landing_Position goes only into this one event.
                this["Landing_Position"] = activity.javaClass.simpleName
            })

            // ② Intmode_Int_Load_Success：广告已加载好，准备开始展示，此处的失败算作展示失败
            FirebaseLogger.logEvent("Intmode_Int_Load_Success", baseLogInfo)

            // 展示成功的时间，用于计算展示到关闭的时长
            var startTimeToClose = 0L
            // startTimeToClose is a local captured by these lambdas: show success sets it and the
            // close handler reads it to compute how long the ad was on screen.
            appOpenAdHelper.showAd(activity, AdCallbacks(
                onAdShowSuccess = { fullAdId ->
                    onInterstitialShown(group, onShowSuccess, baseLogInfo, fullAdId)
                    // 记录展示时间
                    startTimeToClose = System.currentTimeMillis()
                },
                onAdClosed = { fullAdId ->
                    onInterstitialClosed(group, baseLogInfo, startTimeToClose, onAdClosed, fullAdId)
                },
                onAdClick = { fullAdId ->
                    onInterstitialClicked(group, baseLogInfo, fullAdId)
                },
                onAdFailedToShow = { error, fullAdId ->
                    onInterstitialShowFailed(group, baseLogInfo, error, fullAdId)
                }
            ))
        } else {
            FirebaseLogger.logEvent("Intmode_Int_Load_Fail", baseLogInfo)
            LogUtils.debugInfo("广告服务", "$group：插页广告未准备好")
            // 广告未准备好，重新加载
            AppOpenPaulHelper.loadAds()
        }
    }

    // 广告展示成功后的回调
    private fun onInterstitialShown(
        group: String,
        onShowSuccess: (() -> Unit)?, // New callback for show success
        baseLogInfo: MutableMap<String, Any>,
        fullAdId: String
    ) {
        // markShownToday runs before the caller's callback, so each successful show updates both
        // the daily date key and the phase records.
        LogUtils.debugInfo("广告服务", "$group：插页广告（作为开屏）展示成功")
        // 更新展示记录
        markShownToday()

        // Call the show success callback
        onShowSuccess?.invoke()

        // baseLogInfo is one map shared by all callbacks of this show, so the Ad_Id set here also
        // appears in later closed, click and fail events.
        baseLogInfo["Ad_Id"] = fullAdId
        FirebaseLogger.logEvent("Intmode_Int_Show_Success", baseLogInfo)
    }

    // 广告关闭后的回调
    private fun onInterstitialClosed(
        group: String,
        baseLogInfo: Map<String, Any>,
        startTimeToClose: Long,
        onAdClosed: (() -> Unit)?,
        fullAdId: String
    ) {
        LogUtils.debugInfo("广告服务", "$group：插页广告（作为开屏）关闭")
        FirebaseLogger.logEvent("Intmode_Int_Closed", baseLogInfo)
        // 计算展示到关闭的时间
        val showToCloseTime = System.currentTimeMillis() - startTimeToClose // 这里需要确保startTimeToClose在展示成功后重置
        // Works on a copy, so time is not added to the shared map.
        baseLogInfo.toMutableMap().apply {
            put("time", showToCloseTime)
            this["Ad_Id"] = fullAdId
        }.also {
            FirebaseLogger.logEvent("Intmode_Int_show_to_close_time", it)
        }

        // 广告关闭后的回调
        onAdClosed?.invoke()
    }

    // 广告点击回调
    private fun onInterstitialClicked(
        group: String,
        baseLogInfo: MutableMap<String, Any>,
        fullAdId: String
    ) {
        LogUtils.debugInfo("广告服务", "$group：插页广告（作为开屏）点击")
        baseLogInfo["Ad_Id"] = fullAdId
        FirebaseLogger.logEvent("Intmode_Int_Clicked", baseLogInfo)
    }

    // 展示失败的回调
    private fun onInterstitialShowFailed(
        group: String,
        baseLogInfo: MutableMap<String, Any>,
        error: String,
        fullAdId: String
    ) {
        LogUtils.debugInfo("广告服务", "$group：插页广告（作为开屏）展示失败：$error")
        baseLogInfo["Ad_Id"] = fullAdId
        baseLogInfo["Ad_Error"] = error
        FirebaseLogger.logEvent("Intmode_Int_Show_Fail", baseLogInfo)
    }
    
    /**
     * 清理所有分组的广告记录（用于调试）
     */
    fun clearAllGroupRecords() {
        LogUtils.debugInfo("广告服务", "清理所有分组的广告记录")
        // Removes the daily date here and all three phase keys below, so the next hot start
        // behaves like the first of the day.
        Preferences.global.remove(APP_OPEN_AD_DATE)
        
        // 清理分组3记录
        clearGroup3Records()
    }
    
    /**
     * 清理分组3的记录
     */
    private fun clearGroup3Records() {
        // 复杂频控逻辑
        Preferences.global.remove(KEY_FIRST_SHOW_TIME_V2)
        Preferences.global.remove(KEY_LAST_HOT_START_TIME_V2)
        Preferences.global.remove(KEY_SHOW_PHASE_V2)
    }
}
