/*
 * Launches MainActivity with a shop link and checks that the paywall activity starts while the
 * home fragment stays in place. It then resolves a QR login link to MainActivity and checks that
 * handleDeepLink forwards the whole link to QrLoginActivity. Last, a page=scan link switches the
 * tab to ScanFragment. All three links reuse one activity instance, and each nextStartedActivity
 * call removes the intent it returns, so every check sees only the start caused by the link just
 * before it.
 */
package com.jalvofen.panda.ui.main

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.ui.login.qr.QrLoginActivity
import com.jalvofen.panda.ui.main.home.NewHomeFragment
import com.jalvofen.panda.ui.main.scan.ScanFragment
import com.jalvofen.panda.ui.vip.VipBuyMoreAIActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Deep links into MainActivity open their targets: the shop's paywall, QR login (a link the manifest routes here) and the Scan tab. */
@RunWith(RobolectricTestRunner::class)
class MainDeepLinkTest {

    /**
     * Builds the ACTION_VIEW intent with a parsed Uri, the form a tapped link arrives in.
     */
    private fun view(link: String) = Intent(Intent.ACTION_VIEW, Uri.parse(link))

    @Test
    fun eachLinkOpensItsTarget() {
        Preferences.global.putBoolean("IsShowBoarding", true)
        // setup() takes the activity through create, start and resume, so the launch link is
        // handled before get() returns.
        val activity = Robolectric.buildActivity(MainActivity::class.java, view("exampleapp://open?page=shop")).setup().get()
        assertEquals(VipBuyMoreAIActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("newHomeTab:4") is NewHomeFragment)

        val qrLink = "https://login-link.example/scan-to-login?qrcode_id=abc"
        // Android hands the link to the activity whose intent filter names its host.
        assertEquals(MainActivity::class.java.name, activity.packageManager.resolveActivity(view(qrLink), 0)?.activityInfo?.name)
        // Called directly on the running activity, so a second link is handled without relaunching
        // it.
        activity.handleDeepLink(view(qrLink))
        val qr = shadowOf(activity).nextStartedActivity
        assertEquals(QrLoginActivity::class.java.name, qr.component?.className)
        // The whole link, query included, reaches the QR page unchanged under the qr_login_link
        // extra.
        assertEquals(qrLink, qr.getStringExtra("qr_login_link"))

        activity.handleDeepLink(view("https://link.example/r?page=scan"))
        // The tab change lands only after queued main-thread work runs, so the fragment lookup
        // would fail without this idle.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("newHomeTab:0") is ScanFragment)
    }
}
