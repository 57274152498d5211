/*
 * Opens VipBuyMoreAIActivity from the My page through ActivityScenario and drives its single
 * VipShopFragment. The tests cover price labels, a purchase that ends unpaid, a restore with
 * nothing to find, and a paid annual purchase set up through Qonversion.shared.paidForTest. Each
 * outcome is read from the PAYMENT_RESULT_KEY extra of the result intent, the result code, the
 * next started activity and CacheUtil's Plus flag. Before each test the weekly-price group is
 * pinned, and afterwards the paid entitlement and the Plus flag are cleared, so a purchase in one
 * test does not carry into the next. The last test calls VipShopPricing.display on its own.
 */
package com.jalvofen.panda.ui.vip

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.jalvofen.panda.app.qsViewModel
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.standin.backend.StandInBackend
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.dto.entitlements.QEntitlement
import com.qonversion.android.sdk.dto.entitlements.QEntitlementSource
import java.util.Date
import java.util.Locale
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The paywall (job 44) against the Qonversion stand-in, which lists products but sells nothing. */
@RunWith(RobolectricTestRunner::class)
class VipPaywallTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            StandInBackend.shared()
        }
    }

    @Before
    fun controlWeekPrice() {
        // The app draws a weekly-price group at start; T1's weekly offer differs, so pin the control group.
        Preferences.global.putInt(WeekPriceTest.TEST_KEY, WeekPriceTest.GROUP_CONTROL)
    }

    @After
    fun tearDown() {
        // With paidForTest null again, later launches see no paid entitlement.
        Qonversion.shared.paidForTest = null
        CacheUtil.setIsPlusUser(false)
    }

    private fun launch(): ActivityScenario<VipBuyMoreAIActivity> {
        val intent = Intent(ApplicationProvider.getApplicationContext(), VipBuyMoreAIActivity::class.java)
            .putExtra(VipBuyMoreAIActivity.FROM_KEY, VipBuyMoreAIActivity.FROM_MY)
        // Idles the main looper after launch, so work posted during startup has run before the
        // onActivity checks.
        return ActivityScenario.launch<VipBuyMoreAIActivity>(intent).also { shadowOf(Looper.getMainLooper()).idle() }
    }

    private fun VipBuyMoreAIActivity.shop(): VipShopFragment =
        supportFragmentManager.fragments.filterIsInstance<VipShopFragment>().single()

    private fun VipBuyMoreAIActivity.paymentResult(): String? =
        shadowOf(this).resultIntent?.getStringExtra(VipBuyMoreAIActivity.PAYMENT_RESULT_KEY)

    @Test
    fun paywallListsTheStoreProductsWithPrices() {
        launch().onActivity { activity ->
            val binding = activity.shop().getMViewBind()
            assertTrue(binding.planWeek.tvPrice.text.contains("$2.99"))
            assertTrue(binding.planMonth.tvPrice.text.contains("$9.99"))
            // The annual card shows the regular price cut to a month: 59.99 / 12.
            assertTrue(binding.planYear.tvPrice.text.contains("$4.99"))
            // The total label holds exactly the yearly price and no other text.
            assertEquals("$59.99", binding.planYear.tvTotal.text.toString())
        }
    }

    @Test
    fun purchaseEndsUnpaidWithTheAppsMessage() {
        launch().onActivity { activity ->
            activity.shop().getMViewBind().btnContinue.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // An unpaid purchase reports "failed" with RESULT_CANCELED, opens no page and leaves
            // the Plus flag off.
            assertEquals("failed", activity.paymentResult())
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
            assertNull(shadowOf(activity).nextStartedActivity)
            assertFalse(CacheUtil.isPlusUser())
        }
    }

    @Test
    fun restoreWithNothingToRestoreSaysSo() {
        launch().onActivity { activity ->
            activity.shop().getMViewModel().restoreShopPurchases()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("restore_empty", activity.paymentResult())
            assertFalse(CacheUtil.isPlusUser())
        }
    }

    @Test
    fun paidPurchaseOpensTheSuccessPageWithThePlan() {
        // A year in milliseconds: 365 × 24 × 3600 × 1000 = 31,536,000,000. The L keeps the product
        // a Long, since this value exceeds Int's range.
        val yearLater = Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000)
        // Keyed by the entitlement id: the annual plan's product, active, from the Play Store,
        // starting now and ending a year later.
        Qonversion.shared.paidForTest = mapOf(
            "fennevan_billing" to QEntitlement(
                "fennevan_billing", VipShopConfig.year.productId, true, QEntitlementSource.PlayStore, Date(), yearLater
            )
        )
        launch().onActivity { activity ->
            val shop = activity.shop()
            // Index 2 of currentProducts is taken as the annual product, matching the ANNUAL plan
            // type passed with it.
            shop.getMViewModel().selectPlan(VipProductInfo.PlanType.ANNUAL, shop.getMViewModel().currentProducts[2])
            shop.getMViewBind().btnContinue.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(VipBuySuccessActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
            assertTrue(CacheUtil.isPlusUser())
            // The stored entitlement counts 12.0 months for the annual plan; a delta of 0.0
            // demands an exact match.
            assertEquals(12.0, qsViewModel.getUserEntitlement()!!.month, 0.0)
        }
    }

    @Test
    fun anIntroPriceCountsOnlyBelowTheRegularPriceInTheSameCurrency() {
        // Amounts are in micro units: 6,990,000 matches the "$6.99" text.
        val regular = VipShopPricing.Price(6_990_000L, "USD", "$6.99")
        fun shown(plan: VipShopConfig.Plan, intro: VipShopPricing.Price) =
            VipShopPricing.display(plan, regular, intro, "week", Locale.US)!!.hasDiscount
        // 2.99 USD under 6.99 USD on the weekly plan counts as a discount.
        assertTrue(shown(VipShopConfig.week, VipShopPricing.Price(2_990_000L, "USD", "$2.99")))
        // 7.99 is above the regular price, so there is no discount.
        assertFalse(shown(VipShopConfig.week, VipShopPricing.Price(7_990_000L, "USD", "$7.99")))
        // The same amount in EUR against a USD regular price gives no discount.
        assertFalse(shown(VipShopConfig.week, VipShopPricing.Price(2_990_000L, "EUR", "€2.99")))
        // The same cheap USD intro on the yearly plan gives no discount, so the plan is part of
        // the rule too.
        assertFalse(shown(VipShopConfig.year, VipShopPricing.Price(2_990_000L, "USD", "$2.99")))
    }
}
