/*
 * Shows an onboarding screen that the user can only leave toward the VIP purchase screen. The
 * title bar, the bottom button and system back each log the same click event and then call
 * openVipPurchase. The two flags packed by start are read back into fields in initView and passed
 * on unchanged to the purchase screen. The show event is logged once, after all three exits are
 * wired.
 */
package com.jalvofen.panda.ui.welcome

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import com.jalvofen.libbase.ext.view.clickNoRepeat
import com.jalvofen.libbase.ext.view.setAppearanceLightStatusBars
import com.jalvofen.libbaseimpl.base.BaseActivity
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.databinding.ActivityVipModeContrastBinding
import com.jalvofen.panda.ui.vip.VipBuyMoreAIActivity

/**
 * Onboarding 模型对比页
 *
 * - 离开该页（点击、返回、按键）时跳转会员页
 */
class VipModeContrastActivity :
    BaseActivity<SelectGuideViewModel, ActivityVipModeContrastBinding>() {


    companion object {
        const val LOG_TAG = "VipModeContrastActivity"
        const val IS_US = "isUS"
        const val IS_GRADE_ADULT = "isGradeAdult"

        /**
         * Both flags always go into the intent, so the defaults here (not US, adult grade) are
         * what initView sees when a caller omits them.
         */
        fun start(context: Context, isUS: Boolean = false, isGradeAdult: Boolean = true) {
            val intent = Intent(context, VipModeContrastActivity::class.java)
            intent.putExtra(IS_US, isUS)
            intent.putExtra(IS_GRADE_ADULT, isGradeAdult)
            context.startActivity(intent)
        }
    }

    /**
     * These defaults match the getBooleanExtra fallbacks, so the fields hold the same values
     * whether or not the extras exist.
     */
    private var isUs = false
    private var isGradeAdult = true

    override fun initView(savedInstanceState: Bundle?) {
        isUs = intent.getBooleanExtra(IS_US, false)
        isGradeAdult = intent.getBooleanExtra(IS_GRADE_ADULT, true)

        setAppearanceLightStatusBars(this, true)

        // 标题栏返回
        mDatabind.titleView.clickNoRepeat {
            FirebaseLogger.logEvent("onboarding_Intro_Model_Free_Trial_Click")
            openVipPurchase()
        }

        // 底部按钮 - 跳转会员页
        mDatabind.btnBottom.clickNoRepeat {
            FirebaseLogger.logEvent("onboarding_Intro_Model_Free_Trial_Click")
            openVipPurchase()
        }

        // 系统返回按钮
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // The callback is registered as enabled with this activity as owner, so while the page
            // is shown, back never just closes it; it always goes on to purchase.
            override fun handleOnBackPressed() {
                FirebaseLogger.logEvent("onboarding_Intro_Model_Free_Trial_Click")
                openVipPurchase()
            }
        })

        FirebaseLogger.logEvent("onboarding_Intro_Model_Show")
    }

    /**
     * 跳转会员页
     */
    private fun openVipPurchase() {
        VipBuyMoreAIActivity.start(this, "onBoarding", isUs, isGradeAdult)
        // Finishing here removes this page from the back stack, so leaving the purchase screen
        // does not return to it.
        finish()
    }
}
