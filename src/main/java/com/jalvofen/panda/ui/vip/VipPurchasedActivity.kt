/*
 * Shows the user's current Plus subscription and runs the cancel and reactivate flows for it.
 * bindVipInfo picks between the backend subscription cached by CacheUtil and the entitlement from
 * qsViewModel by comparing their expiry times, then feeds the period and a renews/expires line
 * into vipPurchasedView. The manage entry opens a dialog whose cancel action leads to a yes/no
 * confirmation and then to doCancel, while reactivation goes straight to doReactivate. Both run
 * their coroutine on the IO dispatcher behind a non-cancelable loading indicator. showCancelResult
 * and showReactivateResult show the result dialogs, and every step reports an analytics event
 * through trackEvent.
 */
package com.jalvofen.panda.ui.vip

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.StringUtils
import com.jalvofen.libbase.ext.view.applySystemBarsInsets
import com.jalvofen.libbase.ext.view.clickNoRepeat
import com.jalvofen.libbaseimpl.base.BaseActivity
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.qsViewModel
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.data.model.bean.SubscriptionInfo
import com.jalvofen.panda.databinding.ActivityVipPurchasedBinding
import com.jalvofen.panda.ui.dialog.CancelSubscriptionDialog
import com.jalvofen.panda.ui.dialog.ManageSubscriptionDialog
import com.jalvofen.panda.ui.dialog.SubscriptionResultDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class VipPurchasedActivity : BaseActivity<VipBuyViewModel, ActivityVipPurchasedBinding>() {
    companion object {
        const val LOG_TAG = "VipPurchased"

        fun start(context: Context) {
            context.startActivity(Intent(context, VipPurchasedActivity::class.java))
        }
    }

    private fun setupLayout() {
        mDatabind.layoutVipRoot.applySystemBarsInsets(false, false, false, true)
        mDatabind.titleView.backButton.clickNoRepeat { finish() }
    }

    fun bindVipInfo() {
        val userEntitlement = qsViewModel.getUserEntitlement()
        // 仅在后台订阅信息属于 Plus 用户时使用
        val subscribe = CacheUtil.getBackendSubscriptionInfo()
            ?.takeIf { CacheUtil.isBackendPlusUser(it) }
        // RC 过期时间：expirationDate 为空时取 userExpirationDate
        val rcStateRaw = if (userEntitlement != null) {
            // An empty expirationDate falls back to userExpirationDate, and a null entitlement
            // gives an empty string, so rcStateRaw is never null.
            if (TextUtils.isEmpty(userEntitlement.expirationDate)) {
                userEntitlement.userExpirationDate ?: ""
            } else {
                userEntitlement.expirationDate ?: ""
            }
        } else {
            ""
        }

        // An empty or unparsable date becomes 0, so any cached Plus subscription then wins the
        // comparison below.
        val expiresOnMillis = parseDateMillis(rcStateRaw)
        // Defaults to the renews wording; only a cancelled backend subscription switches it to the
        // expires wording.
        var statusTextResId = R.string.renews_on
        // 后台订阅的过期时间不早于 RC 时，以后台数据为准
        if (subscribe != null && subscribe.expiredTimestamp >= expiresOnMillis) {
            // A non-positive backend timestamp formats to an empty string, which leaves only the
            // prefix word on display.
            val expiresOnState = formatDate(subscribe.expiredTimestamp)
            // Cancel 状态：展示 "EXPIRES ON + 日期"
            if (subscribe.isCancel) {
                statusTextResId = R.string.expires_on
            }

            // 将 "Renews" / "Expires" 和日期拼接到同一行
            val prefixText = StringUtils.getString(statusTextResId)
            val expiresDisplay = if (TextUtils.isEmpty(expiresOnState)) {
                // 日期为空时仅展示前缀词
                prefixText
            } else {
                "$prefixText $expiresOnState"
            }
            mDatabind.vipPurchasedView.setVipInfo(subscribe.period, expiresDisplay)

            // The view hands the subscription id to both callbacks; the manage dialog also takes
            // this same subscribe object for its expiry.
            mDatabind.vipPurchasedView.initManageEntry(
                subscribe,
                onManageClick = { subscriptionId ->
                    showManageSubscription(subscribe, subscriptionId)
                },
                onReactivateClick = { subscriptionId ->
                    doReactivate(subscriptionId)
                }
            )
        } else if (userEntitlement != null) {
            // Fallback for when there is no Plus backend subscription or its expiry is earlier
            // than the entitlement's. The raw entitlement string is shown unformatted after the
            // renews wording, even when it is empty. When both sources are missing, the view is
            // left untouched.
            mDatabind.vipPurchasedView.setVipInfo(
                userEntitlement.month,
                StringUtils.getString(R.string.renews_on) + " " + rcStateRaw
            )
        }
    }

    /**
     * Parses a yyyy-MM-dd string as midnight in the default time zone; empty or malformed input
     * returns 0 instead of throwing.
     */
    fun parseDateMillis(date: String): Long {
        if (TextUtils.isEmpty(date)) {
            return 0L
        }
        return try {
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date)?.time ?: 0L
        } catch (ignored: Exception) {
            0L
        }
    }

    /**
     * Display counterpart of parseDateMillis: zero or negative timestamps, which stand for missing
     * data here, become an empty string.
     */
    fun formatDate(timestamp: Long): String {
        if (timestamp <= 0L) {
            return ""
        }
        return try {
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(timestamp))
        } catch (ignored: Exception) {
            ""
        }
    }

    /**
     * 显示订阅管理 Dialog，点击取消后弹出二次确认
     */
    private fun showManageSubscription(subscribe: SubscriptionInfo, subscriptionId: String) {
        trackEvent("SP_Subscription_Manage_Show", subscriptionId, subscribe.expiredTimestamp)
        ManageSubscriptionDialog.newInstance(
            expiresTimestamp = subscribe.expiredTimestamp,
            onCancelClick = {
                showCancelConfirm(subscriptionId)
            }
        ).show(supportFragmentManager, "manage_subscription")
    }

    /**
     * 二次决策：Yes 才继续走取消流程。
     */
    fun showCancelConfirm(subscriptionId: String) {
        trackEvent("SP_Subscription_Cancel_Confirm_Show", subscriptionId)
        // On Yes, the expiry is re-read from the cache rather than taken from the subscription
        // shown, and it falls back to 0 when nothing is cached.
        CancelSubscriptionDialog.newInstance(
            onConfirmCancel = {
                // 点击 Yes 后：上报 SP_Subscription_Cancel_Click，并执行取消
                val expiresTimestamp = CacheUtil.getBackendSubscriptionInfo()?.expiredTimestamp ?: 0L
                trackEvent(
                    "SP_Subscription_Cancel_Click",
                    subscriptionId,
                    expiresTimestamp

                )
                doCancel(subscriptionId, expiresTimestamp)
            }
        ).show(supportFragmentManager, "cancel_subscription")
    }

    fun doCancel(subscriptionId: String, expiresTimestamp: Long) {
        // The loading indicator appears before the coroutine starts and cannot be dismissed by the
        // user; it is not hidden anywhere in this method.
        showLoading(cancelable = false)
        // Runs on the IO dispatcher inside lifecycleScope, so the work is cancelled if the
        // activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            doCancelCoroutine(
                subscriptionId,
                this@VipPurchasedActivity,
                expiresTimestamp
            )
        }
    }

    fun showCancelResult(subscriptionId: String, expiresTimestamp: Long) {
        trackEvent("SP_Subscription_Cancel_Result_Show", subscriptionId, expiresTimestamp)
        SubscriptionResultDialog.newCancelInstance(expiresTimestamp)
            .show(supportFragmentManager, "subscription_cancel_result")
    }

    fun doReactivate(subscriptionId: String) {
        trackEvent("SP_Reactivate_Click", subscriptionId)
        showLoading(cancelable = false)
        lifecycleScope.launch(Dispatchers.IO) {
            doReactivateCoroutine(subscriptionId, this@VipPurchasedActivity)
        }
    }

    fun showReactivateResult(subscriptionId: String) {
        trackEvent("SP_Reactivate_Result_Show", subscriptionId)
        SubscriptionResultDialog.newReactivateInstance()
            .show(supportFragmentManager, "subscription_reactivate_result")
    }

    /**
     * Every event carries source=VipPurchased; blank ids and non-positive timestamps are left out,
     * so trackEvent("X", "", 0) sends only the source.
     */
    fun trackEvent(eventName: String, subscriptionId: String? = null, expiresTimestamp: Long = 0L) {
        val params = mutableMapOf<String, Any>(
            "source" to "VipPurchased"
        )
        if (!subscriptionId.isNullOrBlank()) {
            params["subscriptionId"] = subscriptionId
        }
        if (expiresTimestamp > 0) {
            params["expiresTimestamp"] = expiresTimestamp
        }
        FirebaseLogger.logEvent(eventName, params)
    }

    override fun initView(savedInstanceState: Bundle?) {
        setupLayout()
        bindVipInfo()
        FirebaseLogger.logEvent("Plus_Benefits_subscribed_Page_Show")
    }

}
