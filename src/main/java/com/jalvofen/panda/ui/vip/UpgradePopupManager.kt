/*
 * Decides whether the upgrade popup may appear, shows it, and stores how many times it was shown
 * and when it was last shown. The count and the last-shown time live in global preferences.
 * shouldShowUpgradePopup reads both values, and showUpgradePopup shows the dialog and then records
 * one showing. showUpgradePopup does not check the rules itself, so callers must ask
 * shouldShowUpgradePopup first. Each notify method wraps an optional caller callback with debug
 * logging.
 */
package com.jalvofen.panda.ui.vip

import androidx.appcompat.app.AppCompatActivity
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.ui.dialog.UpgradePopupDialog
import java.util.concurrent.TimeUnit

/**
 * 升级弹窗管理器
 * 统一管理升级弹窗的计数、时间检查和显示逻辑
 */
object UpgradePopupManager {

    /**
     * 记录用户点击了"解锁"按钮
     */
    fun notifyUnlockClicked(callback: (() -> Unit)?) {
        LogUtils.debugInfo("UpgradePopupManager", "用户点击解锁")
        callback?.invoke()
    }

    /**
     * 记录用户点击了"观看广告"按钮
     */
    fun notifyWatchAdClicked(callback: (() -> Unit)?) {
        LogUtils.debugInfo("UpgradePopupManager", "用户点击观看广告")
        callback?.invoke()
    }

    /**
     * 记录弹窗关闭
     */
    fun notifyDismissed(callback: (() -> Unit)?) {
        callback?.invoke()
        LogUtils.debugInfo("UpgradePopupManager", "弹窗关闭")
    }

    /**
     * 记录弹窗展示
     */
    fun notifyShown(callback: (() -> Unit)?) {
        callback?.invoke()
        LogUtils.debugInfo("UpgradePopupManager", "弹窗展示")
    }

    /**
     * 获取最后一次弹窗时间
     */
    fun getLastPopupTime(): Long {
        // A value of 0 means nothing has been recorded, and shouldShowUpgradePopup treats that as
        // having no cooldown.
        return Preferences.global.getLong("upgrade_popup_last_time", 0L)
    }

    /**
     * 获取弹窗次数
     */
    fun getPopupCount(): Int {
        return Preferences.global.getInt("upgrade_popup_count", 0)
    }

    /**
     * 设置最后一次弹窗时间
     */
    fun setLastPopupTime(time: Long) {
        Preferences.global.putLong("upgrade_popup_last_time", time)
    }

    /**
     * 设置弹窗次数
     */
    fun setPopupCount(count: Int) {
        Preferences.global.putInt("upgrade_popup_count", count)
    }

    /**
     * 记录弹窗显示，更新计数和时间
     */
    fun recordPopupShown() {
        val currentCount = getPopupCount()
        // Each call adds exactly one to the count and stamps the current time, which starts a new
        // 7-day wait.
        setPopupCount(currentCount + 1)
        setLastPopupTime(System.currentTimeMillis())
        LogUtils.debugInfo("UpgradePopupManager", "记录弹窗显示，当前次数: ${currentCount + 1}")
    }

    /**
     * 重置弹窗数据
     */
    fun resetPopupData() {
        setPopupCount(0)
        // A zero time makes the cooldown check pass at once, the same as a first run.
        setLastPopupTime(0)
        LogUtils.debugInfo("UpgradePopupManager", "重置弹窗数据")
    }

    /**
     * 检查是否应该显示升级弹窗
     * @return true 表示可以显示，false 表示不应显示
     */
    fun shouldShowUpgradePopup(): Boolean {
        // 1. 检查是否为付费用户
        if (CacheUtil.isPlusUser()) {
            return false
        }

        // 2. 检查题目数量是否足够（至少1道题）
        val globalUniqueQuestionCount = CacheUtil.getGlobalUniqueQuestionCount()
        // At least one question must be counted by CacheUtil, so a count of 0 blocks the popup.
        if (globalUniqueQuestionCount < 1) {
            LogUtils.debugInfo("UpgradePopupManager", "题目数量不足，不显示弹窗: $globalUniqueQuestionCount")
            return false
        }

        // 3. 检查弹窗次数是否已达3次
        val popupCount = getPopupCount()
        // The limit is three recorded showings: with a count of 2 the popup can still appear, and
        // with a count of 3 it cannot.
        if (popupCount >= 3) {
            LogUtils.debugInfo("UpgradePopupManager", "弹窗次数已达上限: $popupCount")
            return false
        }

        // 4. 检查距离上次弹窗是否已满7天
        val lastPopupTime = getLastPopupTime()
        val currentTime = System.currentTimeMillis()
        // toDays truncates, so 6 days and 23 hours gives 6 and still blocks the popup, while 7
        // full days gives 7 and lets it through.
        val daysSinceLastPopup = TimeUnit.MILLISECONDS.toDays(currentTime - lastPopupTime)
        
        // The cooldown applies only when a time has been stored.
        if (lastPopupTime > 0 && daysSinceLastPopup < 7L) {
            LogUtils.debugInfo("UpgradePopupManager", "距离上次弹窗时间不足7天: $daysSinceLastPopup 天")
            return false
        }

        LogUtils.debugInfo("UpgradePopupManager", "满足弹窗条件，可以显示弹窗")
        return true
    }

    /**
     * 显示升级弹窗
     * 
     * @param context 调用方AppCompatActivity
     * @param onUnlockClick 点击解锁按钮回调
     * @param onWatchAdClick 点击观看广告按钮回调
     * @param onDismissListener 弹窗关闭监听回调
     * @param onShowListener 弹窗展示监听回调
     */
    fun showUpgradePopup(
        context: AppCompatActivity,
        onUnlockClick: (() -> Unit)? = null,
        onWatchAdClick: (() -> Unit)? = null,
        onDismissListener: (() -> Unit)? = null,
        onShowListener: (() -> Unit)? = null
    ) {
        // Each dialog action passes through a notify method, so logging happens even when the
        // caller's callback is null.
        val dialog = UpgradePopupDialog.newInstance(
            { notifyUnlockClicked(onUnlockClick) },
            { notifyWatchAdClicked(onWatchAdClick) },
            { notifyDismissed(onDismissListener) },
            { notifyShown(onShowListener) }
        )

        dialog.show(context.supportFragmentManager, "upgrade_popup_dialog")

        // The showing is recorded as soon as show() is requested, regardless of whether the onShow
        // callback runs.
        recordPopupShown()
    }
}
