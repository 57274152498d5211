/*
 * Shows the screen displayed after a subscription purchase succeeds and decides where the user
 * goes when leaving it. The caller passes a source tag through start(), and initView stores it in
 * fromSource. The Solve button, the back button and the system back gesture all open MainActivity
 * only when that tag is onboarding or welcome, and then finish this screen. setupSystemBars
 * matches the bar icon colours to dark mode and uses the system bar insets to push the back button
 * and the Solve button clear of the bars.
 */
package com.jalvofen.panda.ui.vip

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.jalvofen.libbase.ext.view.clickNoRepeat
import com.jalvofen.libbase.ext.view.setAppearanceLightStatusBars
import com.jalvofen.libbaseimpl.base.BaseActivity
import com.jalvofen.libbaseimpl.ext.getDp
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.util.AppearanceManager
import com.jalvofen.panda.databinding.ActivityVipBuySuccessBinding
import com.jalvofen.panda.ui.main.MainActivity

/**
 * 订阅成功页面
 */
class VipBuySuccessActivity : BaseActivity<VipBuyViewModel, ActivityVipBuySuccessBinding>() {

    companion object {
        const val LOG_TAG = "VipBuySuccess"
        /**
         * Intent extra key that initView reads back; any value other than the two FROM_ constants
         * below only finishes the screen, without opening MainActivity.
         */
        const val FROM_KEY = "from"
        const val FROM_ONBOARDING = "onBoarding"
        const val FROM_WELCOME = "welcome"

        fun start(context: Context, from: String) {
            context.startActivity(Intent(context, VipBuySuccessActivity::class.java).apply {
                putExtra(FROM_KEY, from)
            })
        }
    }

    override fun navigationBarContrastEnforced(): Boolean = false

    /**
     * Stays empty when the extra is missing, and an empty value counts as neither onboarding nor
     * welcome.
     */
    private var fromSource: String = ""

    override fun initView(savedInstanceState: Bundle?) {
        setupSystemBars()
        fromSource = intent.getStringExtra(FROM_KEY).orEmpty()

        mDatabind.btnStartSolve.clickNoRepeat {
            if (fromSource == FROM_ONBOARDING || fromSource == FROM_WELCOME) {
                MainActivity.start(this)
            }
            finish()
            // The click is logged after finish(); finish only schedules teardown, so this call
            // still runs.
            FirebaseLogger.logEvent("Subscrib_Success_Page_Solve_Click")
        }
        // 返回按钮的跳转逻辑与 Solve 按钮一致（不上报事件）
        mDatabind.backButton.clickNoRepeat {
            if (fromSource == FROM_ONBOARDING || fromSource == FROM_WELCOME) {
                MainActivity.start(this)
            }
            finish()
        }
        // 拦截系统返回键，逻辑同返回按钮
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (fromSource == FROM_ONBOARDING || fromSource == FROM_WELCOME) {
                    MainActivity.start(this@VipBuySuccessActivity)
                }
                finish()
            }
        })
        FirebaseLogger.logEvent("Subscrib_Success_Page_Show")
    }

    private fun setupSystemBars() {
        // Both the status bar and the navigation bar get light-content icons whenever the app is
        // not in dark mode.
        val isLight = !AppearanceManager.isDarkMode(this)
        setAppearanceLightStatusBars(this, isLight)
        WindowCompat.getInsetsController(window, window.decorView)
            .isAppearanceLightNavigationBars = isLight

        // Base margins that are added to the system bar insets each time insets arrive; for
        // example, a 24dp status bar gives the back button a top margin of 12dp + 24dp.
        val topPadding = getDp(12)
        val bottomPadding = getDp(24)

        ViewCompat.setOnApplyWindowInsetsListener(mDatabind.main) { _, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            (mDatabind.backButton.layoutParams as ConstraintLayout.LayoutParams).topMargin =
                topPadding + systemBars.top
            (mDatabind.backButton.layoutParams as ConstraintLayout.LayoutParams).let {
                // Reassigning the same params object makes the view request layout again, so the
                // changed margin takes effect.
                mDatabind.backButton.layoutParams = it
            }
            (mDatabind.btnStartSolve.layoutParams as ConstraintLayout.LayoutParams).bottomMargin =
                bottomPadding + systemBars.bottom
            (mDatabind.btnStartSolve.layoutParams as ConstraintLayout.LayoutParams).let {
                mDatabind.btnStartSolve.layoutParams = it
            }
            // Insets are returned unconsumed, so child views still receive them.
            insets
        }
        // Forces an insets pass, so the margins are applied even if the view is already attached.
        ViewCompat.requestApplyInsets(mDatabind.main)
    }

}
