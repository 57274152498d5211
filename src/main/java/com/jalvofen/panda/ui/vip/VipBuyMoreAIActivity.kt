/*
 * Hosts the paywall fragment built by VipShopRoute in a full-screen activity and acts as its
 * VipBuyFragment.Host, turning purchase outcomes into an activity result and follow-up navigation.
 * While the page is open it also listens for a paid-checkout push event. It verifies that event's
 * session on the IO dispatcher and, if the check passes, reports a purchase through the same two
 * host methods the fragment uses. Callers start it plainly, through a result launcher, or in tutor
 * mode, and tutor mode changes how the result is reported.
 */
package com.jalvofen.panda.ui.vip

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.lifecycleScope
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.libbaseimpl.base.BaseActivity
import com.jalvofen.panda.app.manager.SpPaymentManager
import com.jalvofen.panda.data.model.bean.JPushMessageBean
import com.jalvofen.panda.databinding.ActivityVipBuyHostBinding
import com.jalvofen.panda.ui.main.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VipBuyMoreAIActivity : BaseActivity<BaseViewModel, ActivityVipBuyHostBinding>(), VipBuyFragment.Host {
    override fun navigationBarContrastEnforced(): Boolean {
        return false
    }

    override fun initView(savedInstanceState: Bundle?) {
        // While this page is open, SpCheckoutPushHandler hands a paid web checkout push to it.
        LiveEventBus.get("push_sp_checkout_paid", JPushMessageBean::class.java).observe(this) { message ->
            lifecycleScope.launch {
                val sessionId = message.extras.sessionId.orEmpty()
                // Only a true verification reports the purchase. A false result leaves the page
                // open with no result set.
                if (withContext(Dispatchers.IO) { SpPaymentManager.verifySession(sessionId, "sp_checkout_push") }) {
                    onPaymentResult("purchased")
                    // Reporting with purchased true opens the success page and finishes this
                    // activity.
                    onPaywallClosed(purchased = true, routeToHome = false)
                }
            }
        }
        // After recreation the fragment manager restores the paywall it already holds, so
        // replacing it again would discard that restored state.
        if (savedInstanceState != null) {
            return
        }
        supportFragmentManager.beginTransaction()
            .replace(
                mDatabind.paywallContainer.id,
                VipShopRoute.create(from = intent.getStringExtra(FROM_KEY).orEmpty(), isUS = intent.getBooleanExtra(IS_US, false))
            )
            .commit()
    }

    /**
     * Any result other than "purchased" gives RESULT_CANCELED, except in tutor mode. Tutor mode
     * always returns RESULT_OK and copies the raw result under "tutorPaymentResult", so the caller
     * must read the outcome from the data.
     */
    override fun onPaymentResult(result: String) {
        val data = Intent().putExtra(PAYMENT_RESULT_KEY, result)
        val fromTutor = intent.getBooleanExtra("tutorPaymentResult", false)
        if (fromTutor) {
            data.putExtra("tutorPaymentResult", result)
        }
        setResult(
            if (fromTutor || result == "purchased") {
                RESULT_OK
            } else {
                RESULT_CANCELED
            },
            data
        )
    }

    /**
     * A purchase opens the success page with the same source value, and otherwise routeToHome
     * opens the main screen. The activity finishes in every case, after any new screen has been
     * started.
     */
    override fun onPaywallClosed(purchased: Boolean, routeToHome: Boolean) {
        if (purchased) {
            val from = intent.getStringExtra(FROM_KEY).orEmpty()
            VipBuySuccessActivity.start(this, from)
        } else if (routeToHome) {
            MainActivity.start(this)
        }
        finish()
    }

    companion object {
        const val LOG_TAG = "vipBuy"
        const val FROM_KEY = "from"
        const val IS_US = "isUS"
        const val IS_GRADE_ADULT = "isGradeAdult"
        const val PAYMENT_RESULT_KEY = "paymentResult"

        const val FROM_ONBOARDING = "onBoarding"

        const val FROM_HOME = "home"
        const val FROM_MY = "my"

        const val FROM_ANSWER = "answerpage"

        const val FROM_ANSWER_BLUR = "answer_blur"

        const val FROM_ANSWER_STEP = "answer_step"
        const val FROM_ANSWER_ASK = "answer_ask"
        const val FROM_ANSWER_SIMPLIFY = "answer_simplify"
        const val FROM_ANSWER_SWITCH_MODEL = "switch_model"
        const val FROM_ANSWER_MORE_DETAIL = "answer_more_detail"
        const val FROM_ANSWER_DIALOG_SWITCH_MODEL = "dialog_switch_model"

        const val FROM_ASK_PAGE_ASK = "ask_page_ask"

        const val FROM_OCR = "ocr"

        const val FROM_OCR_MODEL_LIST = "model_list"

        const val FROM_OCR_MULTIPLE_LIMIT = "ocr_multiple_limit"

        /**
         * This start sends no result back and is the only one that writes IS_GRADE_ADULT.
         */
        fun start(
            context: Context,
            from: String,
            isUS: Boolean = false,
            isGradeAdult: Boolean = true,
        ) {
            val intent = Intent(context, VipBuyMoreAIActivity::class.java).apply {
                putExtra(FROM_KEY, from)
                putExtra(IS_US, isUS)
                putExtra(IS_GRADE_ADULT, isGradeAdult)
            }
            context.startActivity(intent)
        }

        /**
         * Launches through the caller's launcher so the caller receives the result that
         * onPaymentResult sets.
         */
        fun start(
            launcher: ActivityResultLauncher<Intent>,
            context: Context,
            from: String,
            isUS: Boolean = false,
        ) {
            val intent = Intent(context, VipBuyMoreAIActivity::class.java).apply {
                putExtra(FROM_KEY, from)
                putExtra(IS_US, isUS)
            }
            launcher.launch(intent)
        }

        /**
         * The tutor flag makes onPaymentResult return RESULT_OK whatever the outcome.
         */
        fun startForTutor(
            launcher: ActivityResultLauncher<Intent>,
            context: Context,
            from: String,
        ) {
            val intent = Intent(context, VipBuyMoreAIActivity::class.java).apply {
                putExtra(FROM_KEY, from)
                putExtra("tutorPaymentResult", true)
            }
            launcher.launch(intent)
        }
    }
}
