package com.jalvofen.panda.ui.vip

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.jalvofen.panda.R
import com.jalvofen.panda.app.qsViewModel
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.app.util.VipOfferHelper
import com.jalvofen.panda.descendants
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.ui.main.MainActivity
import com.jalvofen.panda.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import sun.misc.Unsafe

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
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        VipBuyActivity.start(caller, VipBuyActivity.FROM_MY)
        val next = shadowOf(caller).nextStartedActivity
        assertEquals(VipBuyMoreAIActivity::class.java.name, next.component?.className)
        assertEquals(VipBuyActivity.FROM_MY, next.getStringExtra(VipBuyMoreAIActivity.FROM_KEY))
    }

    private fun openOffer(): VipMonthYearOfferActivity {
        val intent = Intent(ApplicationProvider.getApplicationContext(), VipMonthYearOfferActivity::class.java)
            .putExtra(VipMonthYearOfferActivity.FROM_KEY, VipMonthYearOfferActivity.FROM_WELCOME)
        return Robolectric.buildActivity(VipMonthYearOfferActivity::class.java, intent).setup().get().also {
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * This build runs the offer experiment for no one (VipOfferHelper's group is a constant); the
     * test puts the user in its group, as a build running the experiment would.
     */
    private fun inOfferExperiment(inGroup: Boolean) {
        VipOfferHelper.isInTestGroup()
        val field = VipOfferHelper::class.java.getDeclaredField("inExperimentGroup")
        val unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe
        unsafe.putBoolean(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), inGroup)
    }

    @Test
    fun theMonthYearOfferClosesForUsersOutsideItsExperiment() {
        val offer = openOffer()
        // The store lists the offers, but no user is in the offer experiment, so the page closes itself.
        assertTrue(qsViewModel.shouldShowVipMonthYearOffer())
        assertTrue(offer.isFinishing)
    }

    @Test
    fun theOffersShowTheStorePricesAndAPurchaseEndsUnpaid() {
        inOfferExperiment(true)
        try {
            val offer = openOffer()
            assertFalse(offer.isFinishing)
            // The first offer of a round is the month plan: its first-month price against the regular one.
            val text = { id: Int -> offer.findViewById<TextView>(id).text.toString() }
            assertEquals("$4.99/mo" to "$9.99/mo", text(R.id.tvNewPrice) to text(R.id.tvOldPrice))
            assertEquals("Renews at $9.99/mo", text(R.id.tvVipDescription))

            val toasts = ShadowToast.shownToastCount()
            offer.findViewById<View>(R.id.btnStartTrial).performClick()
            // The store never completes a purchase here: the page says so and the user stays unpaid.
            waitFor { ShadowToast.shownToastCount() > toasts }
            val said = ShadowToast.getLatestToast().view!!.descendants().filterIsInstance<TextView>().map { it.text.toString() }.toList()
            assertEquals(listOf(offer.getString(R.string.purchase_failed)), said)
            assertFalse(CacheUtil.isPlusUser())
            assertFalse(offer.isFinishing)

            // Once the month offer's 12 hours are over, the round's next offer is the year plan, priced per month.
            val prefs = VipOfferPopupManager.getBillingPreferences()
            prefs.putLong("vip_offer_current_popup_start_time", prefs.getLong("vip_offer_current_popup_start_time", 0L) - 13 * 3_600_000L)
            val year = openOffer()
            val yearText = { id: Int -> year.findViewById<TextView>(id).text.toString() }
            assertEquals("$3.91/mo" to "Renews at $46.99/year", yearText(R.id.tvNewPrice) to yearText(R.id.tvVipDescription))
        } finally {
            inOfferExperiment(false)
        }
    }

    @Test
    fun theSuccessPageLeadsOnboardingBuyersToHome() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), VipBuySuccessActivity::class.java)
            .putExtra(VipBuySuccessActivity.FROM_KEY, VipBuySuccessActivity.FROM_ONBOARDING)
        val success = Robolectric.buildActivity(VipBuySuccessActivity::class.java, intent).setup().get()
        success.findViewById<TextView>(R.id.btnStartSolve).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(success).nextStartedActivity.component?.className)
        assertTrue(success.isFinishing)
    }
}
