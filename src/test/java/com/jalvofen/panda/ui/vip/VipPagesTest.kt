/*
 * Builds three paywall-related activities separately under Robolectric and checks where each one
 * leads: the old buy page forwards, the month-year offer closes itself, and the success page sends
 * onboarding buyers to MainActivity. Each test reads the started intent or the finishing flag from
 * the activity's shadow, and the started activity itself is never run.
 */
package com.jalvofen.panda.ui.vip

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.jalvofen.panda.R
import com.jalvofen.panda.app.qsViewModel
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The older paywalls (job 45) and the purchase success page (job 46). */
@RunWith(RobolectricTestRunner::class)
class VipPagesTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            StandInBackend.shared()
        }
    }

    @Test
    fun theOldBuyPageForwardsToTheCurrentPaywall() {
        // A bare Activity is enough as the caller, since only the intent it is asked to start is
        // inspected.
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        VipBuyActivity.start(caller, VipBuyActivity.FROM_MY)
        // The intent recorded on the caller already names VipBuyMoreAIActivity, so the forward
        // happens inside start(), with the FROM_MY source carried in FROM_KEY.
        val next = shadowOf(caller).nextStartedActivity
        assertEquals(VipBuyMoreAIActivity::class.java.name, next.component?.className)
        assertEquals(VipBuyActivity.FROM_MY, next.getStringExtra(VipBuyMoreAIActivity.FROM_KEY))
    }

    @Test
    fun theMonthYearOfferClosesForUsersOutsideItsExperiment() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), VipMonthYearOfferActivity::class.java)
            .putExtra(VipMonthYearOfferActivity.FROM_KEY, VipMonthYearOfferActivity.FROM_WELCOME)
        val offer = Robolectric.buildActivity(VipMonthYearOfferActivity::class.java, intent).setup().get()
        // Runs the posted work, so the page has asked to close before the asserts.
        shadowOf(Looper.getMainLooper()).idle()
        // The store lists the offers, but no user is in the offer experiment, so the page closes itself.
        assertTrue(qsViewModel.shouldShowVipMonthYearOffer())
        assertTrue(offer.isFinishing)
    }

    @Test
    fun theSuccessPageLeadsOnboardingBuyersToHome() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), VipBuySuccessActivity::class.java)
            .putExtra(VipBuySuccessActivity.FROM_KEY, VipBuySuccessActivity.FROM_ONBOARDING)
        val success = Robolectric.buildActivity(VipBuySuccessActivity::class.java, intent).setup().get()
        // This one click must both start MainActivity and finish the success page.
        success.findViewById<TextView>(R.id.btnStartSolve).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(success).nextStartedActivity.component?.className)
        assertTrue(success.isFinishing)
    }
}
