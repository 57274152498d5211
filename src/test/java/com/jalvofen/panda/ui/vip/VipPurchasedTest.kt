/*
 * Walks a signed-in member through cancelling and then reactivating a web subscription on
 * VipPurchasedActivity. The test marks the uid as a member on the shared backend, signs in through
 * FirebaseAuth, saves the user and refreshes purchase info on an IO coroutine before the page is
 * built. Each step then clicks through dialog fragments found by tag and waits for a result
 * dialog. After each change it checks CacheUtil's cached isCancel flag and the label of the manage
 * button.
 */
package com.jalvofen.panda.ui.vip

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.firebase.auth.FirebaseAuth
import com.jalvofen.panda.R
import com.jalvofen.panda.app.manager.RemotePurchaseInfoManager
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.data.model.bean.UserInfo
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.user.manager.UserManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Managing a paid web (SP) subscription (job 47): cancel it, then reactivate it, through the backend. */
@RunWith(RobolectricTestRunner::class)
class VipPurchasedTest {

    companion object {
        /**
         * Kept from the class setup so the test can set membership on this same instance.
         */
        lateinit var backend: StandInBackend

        @JvmStatic
        @BeforeClass
        fun backend() {
            backend = StandInBackend.shared()
        }
    }

    /** Runs the main looper until [done] (the network calls run on IO threads). */
    private fun idleUntil(done: () -> Boolean) {
        // At most 500 rounds of idling plus a 10 ms sleep, so at least five seconds, before giving
        // up.
        repeat(500) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // One last check after the final round, so a timeout shows up as a failed assertion.
        assertTrue(done())
    }

    private fun VipPurchasedActivity.click(dialogTag: String, button: Int) {
        (supportFragmentManager.findFragmentByTag(dialogTag) as DialogFragment).requireView().findViewById<View>(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aWebSubscriptionIsCancelledAndReactivated() {
        val uid = "sp_member"
        backend.setMembership(uid, true)
        FirebaseAuth.getInstance().signInWithCustomToken(uid)
        UserManager.saveUserInfo(UserInfo(userID = uid, isAnonymous = false, isSignedIn = 1))
        // The refresh runs on an IO thread while idleUntil keeps the main looper moving until the
        // Deferred completes.
        val refresh = CoroutineScope(Dispatchers.IO).async { RemotePurchaseInfoManager.refreshPurchaseInfo("test") }
        idleUntil { refresh.isCompleted }

        val activity = Robolectric.buildActivity(VipPurchasedActivity::class.java).setup().get()
        val manage = activity.findViewById<TextView>(R.id.tvManageSubscription)
        // Before any change, the button offers management of the active subscription.
        assertEquals(activity.getString(R.string.manage_subscription), manage.text.toString())

        manage.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The manage dialog comes first, then the cancel confirmation; the two clicks must happen
        // in this order.
        activity.click("manage_subscription", R.id.btnCancel)
        activity.click("cancel_subscription", R.id.btnConfirmCancel)
        // The cancel request runs off the main thread, so the appearance of the result dialog
        // marks that it finished.
        idleUntil { activity.supportFragmentManager.findFragmentByTag("subscription_cancel_result") != null }
        assertTrue(CacheUtil.getBackendSubscriptionInfo()!!.isCancel)
        assertEquals(activity.getString(R.string.reactivate_subscription), manage.text.toString())

        // Once the subscription is cancelled, the same button reactivates it directly, with no
        // confirmation dialog in between.
        manage.performClick()
        idleUntil { activity.supportFragmentManager.findFragmentByTag("subscription_reactivate_result") != null }
        assertFalse(CacheUtil.getBackendSubscriptionInfo()!!.isCancel)
        assertEquals(activity.getString(R.string.manage_subscription), manage.text.toString())
    }
}
