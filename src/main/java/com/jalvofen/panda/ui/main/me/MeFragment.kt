/*
 * Runs the account screen. It shows login or logout controls from the view model's loginState and
 * username LiveData, and swaps between an upsell block and a purchased-subscription view whenever
 * buy or trial status is posted on the event bus. It also sends taps to scanning, login, feedback,
 * language, appearance, logout and about screens. initView wires clicks, the avatar hold gesture,
 * the observers and the VIP section. One main-thread Handler holds the pending avatar hold action
 * and is cleared in onDestroyView. A confirmed logout signs out non-anonymous users and then
 * starts an anonymous sign-in through a lazily built AuthManager.
 */
package com.jalvofen.panda.ui.main.me

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalvofen.libbase.ext.view.clickNoRepeat
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbaseimpl.base.BaseFragment
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseEvent
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.auth.AuthManager
import com.jalvofen.panda.app.qsViewModel
import com.jalvofen.panda.app.util.AppearanceManager
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.config.FirebaseConfigManager
import com.jalvofen.panda.databinding.FragmentMeBinding
import com.jalvofen.panda.preference.MMKVGlobalPreferences
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.ui.feedback.FeedbackActivity
import com.jalvofen.panda.ui.login.LoginActivity
import com.jalvofen.panda.ui.login.qr.QrLoginActivity
import com.jalvofen.panda.ui.view.ChangeAppearanceDialog
import com.jalvofen.panda.ui.view.ChangeLanguageDialog
import com.jalvofen.panda.ui.view.DoubleSelectConfig
import com.jalvofen.panda.ui.view.DoubleSelectDialog
import com.jalvofen.panda.ui.vip.VipBuyMoreAIActivity
import com.jalvofen.panda.ui.vip.VipPurchasedActivity
import com.jalvofen.panda.ui.vip.VipShopRoute
import com.jalvofen.panda.user.manager.UserManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MeFragment : BaseFragment<MeViewModel, FragmentMeBinding>() {
    /**
     * The AuthManager is built on the first getAuthManager call, which only a confirmed logout
     * makes. The same instance is reused for every later logout.
     */
    private val authManagerLazy = lazy { createAuthManager() }
    /**
     * Shared by every delayed avatar action. onDestroyView clears it, so a pending hold cannot
     * fire after the view is gone.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Keeps the most recent logout dialog so that both button callbacks can dismiss it. Each
     * showLogoutDialog call replaces it.
     */
    private var logoutDialog: DialogFragment? = null

    /** Fragment 已添加且视图未销毁 */
    private val isActive: Boolean
        get() = isAdded && view != null

    /**
     * Only switches visibility. The name text arrives separately through onUsernameChanged, and
     * the two LiveData values may arrive in either order.
     */
    private fun onLoginStateChanged(isLoggedIn: Boolean) {
        val currentUserInfo = UserManager.getUserInfo()
        val userName = currentUserInfo?.getUserName()
        LogUtils.debugInfo("登录状态变化,$isLoggedIn,name:$userName")
        if (isLoggedIn) {
            mDatabind.btnLogin.visibility = View.GONE
            mDatabind.tvUserName.visibility = View.VISIBLE
            mDatabind.itemLogout.visibility = View.VISIBLE
        } else {
            mDatabind.btnLogin.visibility = View.VISIBLE
            mDatabind.tvUserName.visibility = View.GONE
            mDatabind.itemLogout.visibility = View.GONE
        }
    }

    private fun onUsernameChanged(username: String?) {
        LogUtils.debugInfo("登录状态变化 ,用户名:$username")
        mDatabind.tvUserName.text = username
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupAvatarLongPress() {
        try {
            // When the remote flag is true, no touch listener is installed, so holding the avatar
            // does nothing.
            if (FirebaseConfigManager.getBoolean("isCloseMeUserIdCopy")) {
                return
            }
            val longPressDuration = 4000L
            // Captured by the listener lambda and shared across its events. Only the runnable from
            // the latest ACTION_DOWN is tracked, so that is the one UP or CANCEL removes.
            var pendingLongPress: Runnable? = null

            mDatabind.ivAvatar.setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        val longPressRunnable = Runnable { onUserIdLongPress() }
                        pendingLongPress = longPressRunnable
                        mainHandler.postDelayed(longPressRunnable, longPressDuration)
                        // Returning true on DOWN consumes the gesture, so the view goes on
                        // receiving the UP or CANCEL that cancels the copy.
                        true
                    }

                    // Lifting at 3900 ms removes the runnable before it runs, so nothing is
                    // copied. Lifting at 4100 ms finds it already run, and the removal has no
                    // effect. ACTION_MOVE falls through to else and does not cancel.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        pendingLongPress?.let { mainHandler.removeCallbacks(it) }
                        true
                    }

                    else -> false
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onUserIdLongPress() {
        copyUserIds()
    }

    private fun bindClickListeners() = with(mDatabind) {
        btnScan.clickNoRepeat { onScanClicked() }
        // Login gets an explicit 2000 ms repeat-suppression window; the other items use
        // clickNoRepeat's own default.
        btnLogin.clickNoRepeat(2000L) { onLoginClicked() }
        itemFeedback.clickNoRepeat { onFeedbackClicked() }
        itemLanguage.clickNoRepeat { onLanguageClicked() }
        itemAppearance.clickNoRepeat { onAppearanceClicked() }
        itemLogout.clickNoRepeat { onLogoutClicked() }
        itemAbout.clickNoRepeat { onAboutClicked() }
    }

    private fun observeLoginState() {
        // Observers are tied to viewLifecycleOwner, so they detach with the view and are added
        // again when a new view is created.
        mViewModel.loginState.observe(viewLifecycleOwner) { isLoggedIn ->
            onLoginStateChanged(isLoggedIn)
        }
        mViewModel.username.observe(viewLifecycleOwner) { username ->
            onUsernameChanged(username)
        }
    }

    private fun initVipObservers() {
        // Logs the entry impression. A null userStatus is reported as the unsubscribed status.
        FirebaseLogger.logEvent(
            "My_Plus_Entry_Show",
            mapOf("status" to (qsViewModel.userStatus ?: FirebaseEvent.Plus_Status_Unsubscribed))
        )
        // Both bus channels ignore the posted Boolean and only trigger a full refresh from cached
        // state.
        LiveEventBus.get("vip_buy_status", Boolean::class.java).observe(viewLifecycleOwner) {
            onVipBuyStatusChanged(it)
        }
        LiveEventBus.get("vip_trial_status", Boolean::class.java).observe(viewLifecycleOwner) {
            onVipTrialStatusChanged(it)
        }

        // Renders the section at once instead of waiting for a bus post.
        refreshVipSection()

        mDatabind.layoutBuy.clickNoRepeat { onLayoutBuyClicked() }
    }

    private fun onScanClicked() {
        // The extra tells the QR screen that it was opened from this screen.
        startActivity(Intent(requireContext(), QrLoginActivity::class.java).putExtra("qr_from_me", true))
        FirebaseLogger.logEvent(
            "Me_Account_Clicked",
            mapOf("source" to "1")
        )
    }

    private fun onLoginClicked() {
        openLogin()
    }

    private fun onLogoutCancelled() {
        logoutDialog?.dismiss()
    }

    /**
     * The dialog is dismissed first. Anonymous users skip handleSignOut but still get a new
     * anonymous sign-in.
     */
    private fun onLogoutConfirmed() {
        logoutDialog?.dismiss()
        if (!UserManager.isAnonymous()) {
            UserManager.handleSignOut()
        }
        getAuthManager().signInAnonymously()
    }

    private fun onVipBuyStatusChanged(isBuy: Boolean?) {
        refreshVipSection()
    }

    private fun onVipTrialStatusChanged(isTrial: Boolean?) {
        refreshVipSection()
    }

    private fun onLayoutBuyClicked() {
        // Returns quietly when the fragment is detached, so neither the screen nor the click event
        // happens.
        val activity = activity ?: return
        VipBuyMoreAIActivity.start(activity, "my", false)
        FirebaseLogger.logEvent(
            "My_Plus_Entry_Click",
            mapOf("status" to (qsViewModel.userStatus ?: FirebaseEvent.Plus_Status_Unsubscribed))
        )
    }

    private fun onVipPurchasedClicked() {
        val context = requireContext()
        VipPurchasedActivity.start(context)
        FirebaseLogger.logEvent(
            "My_Plus_Entry_Click",
            mapOf("status" to FirebaseEvent.Plus_Status_Subscribed)
        )
    }

    private fun refreshVipSection() {
        // Plus users see the purchased view with renewal details; everyone else sees the upsell
        // block with its button text.
        if (CacheUtil.isPlusUser()) {
            mDatabind.layoutNotVip.visibility = View.GONE
            mDatabind.vipPurchasedView.visibility = View.VISIBLE
            updateVipInfo()
        } else {
            mDatabind.layoutNotVip.visibility = View.VISIBLE
            mDatabind.vipPurchasedView.visibility = View.GONE
            updateUpgradeButtonText()
        }
    }

    private fun updateUpgradeButtonText() {
        val shopRouteEnabled = VipShopRoute.isEnabled()
        // With the shop route enabled, the trial text is never shown. Otherwise a single product
        // with a trial is enough. An empty product list gives upgrade_now.
        val hasTrial = if (shopRouteEnabled) {
            false
        } else {
            qsViewModel.currentVipProducts.any { it.hasTrial }
        }
        mDatabind.tvBuy.text = getString(if (hasTrial) R.string.start_3_day_free_trial else R.string.upgrade_now)
    }

    private fun updateVipInfo() {
        // 后端订阅有效且到期时间不早于 Qonversion 的到期时间时，优先使用后端数据
        val billingData = qsViewModel.getUserEntitlement()
        // Backend info counts only when isBackendPlusUser accepts it; otherwise it is treated as
        // absent.
        val subscriptionInfo = CacheUtil.getBackendSubscriptionInfo()?.takeIf { CacheUtil.isBackendPlusUser(it) }

        // Takes expirationDate when it is non-empty, falls back to userExpirationDate, and then to
        // an empty string.
        val qonversionExpireStr = when {
            billingData != null && !TextUtils.isEmpty(billingData.expirationDate) -> billingData.expirationDate
            billingData != null -> billingData.userExpirationDate
            else -> ""
        } ?: ""
        // An empty or unparseable string becomes 0. Any accepted backend info then wins the
        // comparison below, because its timestamp is at least 0.
        val qonversionTimestamp = parseDate(qonversionExpireStr)

        // For example, a backend timestamp of 1000 against a Qonversion value of 900 shows the
        // backend data; against 1100 it falls to the Qonversion branch.
        if (subscriptionInfo != null && subscriptionInfo.expiredTimestamp >= qonversionTimestamp) {
            val formattedDate = formatDate(subscriptionInfo.expiredTimestamp)
            // A cancelled backend subscription is labelled expires_on; any other is labelled
            // renews_on.
            val prefix = if (subscriptionInfo.isCancel) R.string.expires_on else R.string.renews_on
            // formatDate returns an empty string for a non-positive timestamp, so only the label
            // is shown.
            val description = if (TextUtils.isEmpty(formattedDate)) {
                StringUtils.getString(prefix)
            } else {
                "${StringUtils.getString(prefix)} $formattedDate"
            }
            mDatabind.vipPurchasedView.setVipInfo(subscriptionInfo.period, description)
        } else if (billingData != null) {
            // Shows the raw Qonversion string, unformatted, and always with renews_on. When
            // neither source exists, the view keeps whatever it showed before.
            mDatabind.vipPurchasedView.setVipInfo(billingData.month, "${StringUtils.getString(R.string.renews_on)} ${qonversionExpireStr}")
        }

        // Set on every refresh, whichever branch ran above.
        mDatabind.vipPurchasedView.setOnVipPurchasedClickListener { onVipPurchasedClicked() }
    }

    /**
     * Returns epoch milliseconds at midnight of that day in the default time zone. Null, empty or
     * unparseable input gives 0. parse reads only a leading match, so text after the date is
     * ignored.
     */
    private fun parseDate(date: String?): Long {
        if (TextUtils.isEmpty(date)) {
            return 0L
        }
        return try {
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            format.parse(date)?.time ?: 0L
        } catch (e: Exception) {
            0L
        }
    }

    private fun formatDate(timestamp: Long): String {
        // Timestamps of 0 or less, which include parseDate's failure value, produce an empty
        // string.
        if (timestamp <= 0L) return ""
        return try {
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            format.format(Date(timestamp))
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 复制 userId、userPseudoId 和 qonversionId 到剪贴板
     */
    private fun copyUserIds() {
        // Copies only while the fragment is added, resumed and not hidden. A hold that completes
        // after the user has left therefore does nothing.
        if (!isActive || !isResumed || isHidden) return
        val context = context ?: return
        // Missing values become empty strings, so the copied text always has all three labelled
        // lines.
        val userId = UserManager.getUserInfoData()?.userID ?: ""
        val userPseudoId = Preferences.global.getString("firebase_pseudo_id", "") ?: ""
        val qonversionId = Preferences.getPreference(MMKVGlobalPreferences::class.java, "billingData")
            .getString("userQonversionId", "") ?: ""
        val message =
            "userId: $userId\nuserPseudoId: $userPseudoId\nqonversionId: $qonversionId"

        // If no clipboard service is available, the method returns without showing the toast.
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            ?: return
        clipboard.setPrimaryClip(ClipData.newPlainText("user_ids", message))
        ToastUtils.showShort(R.string.user_id_copied_to_clipboard)
    }

    private fun showLogoutDialog() {
        val activity = activity ?: return
        // Skips showing a dialog over an activity that is already closing.
        if (activity.isFinishing) return

        val config = DoubleSelectConfig(
            content = StringUtils.getString(R.string.are_you_sure_you_want_to_log_out),
            leftButtonText = StringUtils.getString(R.string.cancel),
            rightButtonText = StringUtils.getString(R.string.log_out)
        )

        // The button callbacks are bound references to this fragment's dismiss and sign-out
        // handlers.
        logoutDialog = DoubleSelectDialog.newInstance(
            config = config,
            onLeftClick = ::onLogoutCancelled,
            onRightClick = ::onLogoutConfirmed
        )

        logoutDialog?.show(activity.supportFragmentManager, "logout_dialog")
    }

    private fun showAppearanceDialog() {
        // Captures the view lifecycle owner that exists when the dialog opens. Returns early if
        // there is no view.
        val viewLifecycleOwner = viewLifecycleOwnerLiveData.value ?: return
        val activity = activity ?: return
        if (activity.isFinishing) return
        val dialog = ChangeAppearanceDialog()
        dialog.onAppearanceChangeListener = object : ChangeAppearanceDialog.OnAppearanceChangeListener {
            override fun onAppearanceChanged(mode: Int) {
                // The dialog can outlive the fragment's view, so the binding is touched only while
                // that owner is not destroyed and the fragment is still active.
                if (viewLifecycleOwner.lifecycle.currentState == Lifecycle.State.DESTROYED || !isActive) return
                val context = context ?: return
                // Shows the label for the mode the dialog reported, without waiting for onResume.
                mDatabind.itemAppearance.setRightText(AppearanceManager.modeLabel(context, mode))
            }
        }
        dialog.show(activity.supportFragmentManager, "appearance_dialog")
    }

    private fun showLanguageDialog() {
        val activity = activity ?: return
        if (activity.isFinishing) return
        val dialog = ChangeLanguageDialog()
        dialog.onLanguageChangeListener = object : ChangeLanguageDialog.OnLanguageChangeListener {
            override fun onLanguageChanged(language: String) {
            }
        }
        dialog.show(activity.supportFragmentManager, "tag")
    }

    private fun createAuthManager(): AuthManager {
        return AuthManager()
    }

    override fun onDestroyView() {
        // A null token removes every callback and message on this handler, including a pending
        // avatar hold.
        mainHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    private fun getAuthManager(): AuthManager {
        // The first access runs createAuthManager; later accesses return the same instance.
        return authManagerLazy.value
    }

    private fun openAbout() {
        val context = activity ?: return
        context.startActivity(Intent(context, AboutMEActivity::class.java))
    }

    private fun openFeedback() {
        val context = activity ?: return
        context.startActivity(Intent(context, FeedbackActivity::class.java))
    }

    private fun openLogin() {
        val context = requireContext()
        LoginActivity.start(context)
    }

    override fun initView(savedInstanceState: Bundle?) {
        bindClickListeners()
        setupAvatarLongPress()
        observeLoginState()
        initVipObservers()
    }

    override fun onResume() {
        super.onResume()
        // Asks the view model to recheck status each time the screen returns to the foreground,
        // which the login observers then reflect.
        mViewModel.checkStatus()
        // Refreshes the appearance label on each resume through the one-argument modeLabel
        // overload.
        mDatabind.itemAppearance.setRightText(AppearanceManager.modeLabel(requireContext()))
    }

    private fun onFeedbackClicked() {
        openFeedback()
    }

    private fun onLanguageClicked() {
        showLanguageDialog()
    }

    private fun onAppearanceClicked() {
        showAppearanceDialog()
    }

    private fun onLogoutClicked() {
        showLogoutDialog()
    }

    private fun onAboutClicked() {
        openAbout()
    }
}
