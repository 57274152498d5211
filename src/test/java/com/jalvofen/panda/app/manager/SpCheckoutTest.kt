package com.jalvofen.panda.app.manager

import android.content.Intent
import android.os.Looper
import cn.jpush.android.api.JPushInterface
import com.google.firebase.auth.FirebaseAuth
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.data.model.bean.UserInfo
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.ui.vip.SpPlanId
import com.jalvofen.panda.ui.vip.VipBuyMoreAIActivity
import com.jalvofen.panda.ui.vip.VipBuySuccessActivity
import com.jalvofen.panda.user.manager.UserManager
import com.jalvofen.panda.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Web (SP) checkout (job 49): the plans on offer; a paid-checkout push (type 13) has the session
 * verified by the server, which makes the user Plus, and a session the server does not confirm
 * grants nothing. With the paywall open, the push goes to that page, which ends as after a purchase.
 */
@RunWith(RobolectricTestRunner::class)
class SpCheckoutTest {

    companion object {
        lateinit var backend: StandInBackend

        @JvmStatic
        @BeforeClass
        fun backend() {
            backend = StandInBackend.shared()
        }
    }

    @Test
    fun productsAreListedAndAnUnconfirmedCheckoutGrantsNothing() = runBlocking {
        assertTrue(SpPaymentManager.refreshProducts("test"))
        assertEquals(listOf(SpPlanId.MONTHLY, SpPlanId.QUARTERLY, SpPlanId.ANNUAL), SpPaymentManager.products.map { it.planId })
        assertEquals(59.99, SpPaymentManager.products.last().amount, 0.0)

        assertFalse(SpPaymentManager.verifySession("cs_1", "test"))
        assertFalse(CacheUtil.isPlusUser())
    }

    private fun signIn(uid: String) {
        FirebaseAuth.getInstance().signInWithCustomToken(uid)
        UserManager.saveUserInfo(UserInfo(userID = uid, isAnonymous = false, isSignedIn = 1))
    }

    private fun pushCheckoutPaid(sessionId: String, uid: String) {
        val app = RuntimeEnvironment.getApplication()
        app.sendBroadcast(
            Intent(JPushInterface.ACTION_RECEIVER_MESSAGE).setPackage(app.packageName).addCategory(app.packageName)
                .putExtra(JPushInterface.EXTRA_EVENT, JPushInterface.EVENT_MESSAGE)
                .putExtra(JPushInterface.EXTRA_MESSAGE, """{"title":"","content":"","extras":{"messageType":13,"sessionId":"$sessionId","subscriptionId":"sp_$uid"}}""")
                .putExtra(JPushInterface.EXTRA_MSG_ID, "m-$sessionId")
        )
    }

    @Test
    fun aPaidCheckoutPushMakesTheUserPlus() {
        val uid = "sp_web_buyer"
        signIn(uid)
        // The user pays on the web checkout page; the server then pushes "checkout paid".
        backend.payCheckout("cs_paid", uid)
        pushCheckoutPaid("cs_paid", uid)
        waitFor(15) { CacheUtil.isPlusUser() }
    }

    @Test
    fun withThePaywallOpenAPaidPushEndsItAsAPurchase() {
        val uid = "sp_paywall_buyer"
        signIn(uid)
        val paywall = Robolectric.buildActivity(VipBuyMoreAIActivity::class.java,
            Intent().putExtra(VipBuyMoreAIActivity.FROM_KEY, VipBuyMoreAIActivity.FROM_MY)).setup().get()

        // A session the server has not seen paid changes nothing.
        pushCheckoutPaid("cs_unpaid", uid)
        Thread.sleep(1500)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(CacheUtil.isPlusUser())
        assertFalse(paywall.isFinishing)

        backend.payCheckout("cs_paywall", uid)
        pushCheckoutPaid("cs_paywall", uid)
        waitFor(15) { paywall.isFinishing }
        assertTrue(CacheUtil.isPlusUser())
        assertEquals(VipBuySuccessActivity::class.java.name, shadowOf(paywall).nextStartedActivity.component?.className)
    }
}
