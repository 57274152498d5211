package com.jalvofen.panda.app.ad

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.jalvofen.libbase.appContext
import com.jalvofen.panda.R
import com.jalvofen.panda.app.ad.cloudx.CloudXAdUnitIds
import com.jalvofen.panda.app.ad.cloudx.CloudXInterstitialAdHelper
import com.jalvofen.panda.app.ad.cloudx.bid.OcrCXbidHelper
import com.jalvofen.panda.app.ad.helper.InterstitialFollowUpBackAdHelper
import com.jalvofen.panda.app.ad.helper.NativeHistoryAdHelper
import com.jalvofen.panda.app.ad.manager.AdCallbacks
import com.jalvofen.panda.app.ad.manager.BaseAdManager
import com.jalvofen.panda.app.coinsViewModel
import com.jalvofen.panda.app.service.AdPreloadKeepAliveService
import com.jalvofen.panda.app.task.loadAdMob
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.descendants
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.ui.appweb.VerifiedUser
import com.jalvofen.panda.ui.coins.CoinsScene
import com.jalvofen.panda.ui.dialog.CoinsPopupType
import com.jalvofen.panda.ui.dialog.CollectCoinsDialog
import com.jalvofen.panda.ui.dialog.FreeUserWatchAdDialog
import com.jalvofen.panda.ui.welcome.HelpActivity
import com.jalvofen.panda.waitFor
import java.time.Duration
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * The app's ad rules on the ad-network stand-ins: the OCR interstitial and its 30 s cooldown, the
 * hot-start ad on returning to the foreground and its member / two-minute rules, the OCR bid race,
 * the rewarded ad and the coins its watching books, the native full-screen ad and the preload keep-alive service.
 */
@RunWith(RobolectricTestRunner::class)
class AdRulesTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            StandInBackend.shared()
        }

        /** The shared non-splash show time behind the 30 s cooldown (the app reads the wall clock). */
        private val lastShow = BaseAdManager::class.java.getDeclaredField("lastNonSplashShownTime").apply { isAccessible = true }
    }

    private lateinit var screen: ActivityController<Activity>
    private val activity get() = screen.get()
    private val events = mutableListOf<String>()

    private val callbacks = AdCallbacks(
        onAdShowSuccess = { events += "shown" },
        onAdClosed = { events += "closed" },
        onAdFailedToShow = { _, _ -> events += "failed" },
        onAdFailedOfReject = { events += "rejected" },
    )

    @Before
    fun setUp() {
        appContext = RuntimeEnvironment.getApplication()
        // Ad state lives in objects that outlast a test: no cooldown and no pending skip at the start.
        lastShow.setLong(null, 0L)
        AppOpenAdHotStartHandler.clearSkipFlag()
        screen = Robolectric.buildActivity(Activity::class.java).setup()
    }

    @After
    fun tearDown() = CacheUtil.setIsPlusUser(false)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Leaves the app and comes back to the same screen (a hot start). */
    private fun returnToForeground() {
        screen.pause().stop()
        screen.restart().resume()
        idle()
    }

    /** Presses the close button of the ad placeholder on screen. */
    private fun closeShownAd() {
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        dialog.window!!.decorView.descendants().filterIsInstance<Button>().first().performClick()
        idle()
    }

    @Test
    fun ocrInterstitialIsShownAndDismissedThenTheNextWaitsThirtySeconds() {
        OcrAdExperimentHelper.initAdRequest()
        OcrAdExperimentHelper.loadAds()
        idle()
        assertTrue(OcrAdExperimentHelper.isReadyToShowAd())

        OcrAdExperimentHelper.showAd(activity, callbacks)
        idle()
        closeShownAd()
        assertEquals(listOf("shown", "closed"), events)

        OcrAdExperimentHelper.loadAds()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        OcrAdExperimentHelper.showAd(activity, callbacks)
        // The cooldown is shared by the non-splash placements: the follow-up-back ad waits too.
        InterstitialFollowUpBackAdHelper.loadAdOfReload()
        idle()
        InterstitialFollowUpBackAdHelper.showAd(activity, callbacks)
        assertEquals(listOf("shown", "closed", "rejected", "rejected"), events)

        lastShow.setLong(null, lastShow.getLong(null) - 30_000L)
        OcrAdExperimentHelper.showAd(activity, callbacks)
        idle()
        assertEquals("shown", events.last())
    }

    @Test
    fun solveBackAdWithNothingLoadedTellsTheCallerItFailed() {
        // Going back from the solve page before any ad loaded: the page waits for a callback to close.
        SolveBackAdHelper.showAd(activity, callbacks)
        assertEquals(listOf("failed"), events)
    }

    @Test
    fun hotStartShowsOnceThenCoolsDownForTwoMinutes() {
        AppOpenPaulHelper.initAdRequest()
        AppOpenPaulHelper.loadAds()
        idle()

        returnToForeground()
        val first = ShadowDialog.getLatestDialog()
        assertNotNull(first)
        closeShownAd()

        returnToForeground()
        assertTrue("no second ad within two minutes", ShadowDialog.getLatestDialog() === first)

        Preferences.global.putLong("group3_last_hot_start_time_v2", System.currentTimeMillis() - 121_000L)
        returnToForeground()
        assertTrue(ShadowDialog.getLatestDialog() !== first)
    }

    @Test
    fun membersGetNoHotStartAdAndAdsAreDisabled() {
        CacheUtil.setIsPlusUser(true)
        AppOpenPaulHelper.initAdRequest()
        AppOpenPaulHelper.loadAds()
        idle()

        returnToForeground()

        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(AdGate.isAdDisabled())
    }

    @Test
    fun ocrBidPicksTheSourceWithTheHighestEcpm() {
        // Robolectric's device reports no memory, so the app's start classed it as low end and left
        // CloudX out; on a device it does not class so, the start's ad task starts CloudX too.
        Preferences.global.putInt("isLowEndDevice", 0)
        loadAdMob()
        // CloudX waits out its network checks (Robolectric's network is never validated), then
        // fetches its configuration and bids through the stand-in's auction.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        OcrCXbidHelper.loadAds()
        waitFor { CloudXInterstitialAdHelper.isReadyToShowAd() }
        // Its 15.00 CPM bid outbids AdMob's best unit (12.00, estimated from the floor table) and the fallback's 1.0.
        assertEquals(CloudXAdUnitIds.OCR_INTERSTITIAL, OcrCXbidHelper.readyAdId)
        // The winning bid is Meta's, whose stand-in shows over the activity it last saw resumed.
        screen.pause().resume()
        OcrCXbidHelper.showAd(activity, callbacks)
        idle()
        closeShownAd()
        assertEquals(listOf("shown", "closed"), events)
    }

    @Test
    fun rewardedAdGrantsItsRewardOnceWatched() {
        val rewarded = RewardedAdManager(activity)
        rewarded.loadRewardedAd()
        idle()
        val shown = rewarded.rewardedAd
        var earned = 0
        rewarded.showRewardedVideo { earned += it }
        idle()
        assertEquals(0, earned)
        closeShownAd()
        assertEquals(1, earned)
        // The watched ad is dropped and the next one loaded.
        assertTrue(rewarded.rewardedAd.let { it != null && it !== shown })
    }

    @Test
    fun watchingTheOfferedRewardedAdBooksCoinsOnTheServer() {
        val uid = VerifiedUser.signIn()
        val host = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        val rewarded = RewardedAdManager(host).apply { loadRewardedAd() }
        idle()
        // The free user's offer: continuing plays a rewarded ad, whose reward is booked as the rewarded scene.
        var granted: Number? = null
        FreeUserWatchAdDialog.newInstance(onContinueClick = {
            rewarded.showRewardedVideo { coinsViewModel.addUserCoins(CoinsScene.REWARDED.coins, UUID.randomUUID().toString(), callback = { granted = it }) }
        }).show(host.supportFragmentManager, "freeUserDialog")
        idle()
        host.supportFragmentManager.findFragmentByTag("freeUserDialog")!!.requireView().findViewById<View>(R.id.tvContinue).performClick()
        idle()
        assertNull(granted)
        closeShownAd()

        // The server books 25 coins; the app reads the balance back and shows what was earned.
        waitFor { granted != null && CacheUtil.coinsCount == 25 }
        assertEquals(25, StandInBackend.shared().state.coins[uid])
        val done = CollectCoinsDialog(host, coins = granted.toString(), popupType = CoinsPopupType.REWARDED_TASK).apply { show() }
        assertEquals("25", done.findViewById<TextView>(R.id.amount).text.toString())
    }

    @Test
    fun nativeFullScreenAdShowsTheLoadedAdUntilClosed() {
        NativeHistoryAdHelper.loadAd()
        // The native loader runs on an IO coroutine and reports on the main thread.
        repeat(500) { if (!NativeHistoryAdHelper.isReadyToShowAd()) { Thread.sleep(10); idle() } }
        assertTrue(NativeHistoryAdHelper.isReadyToShowAd())

        val native = Robolectric.buildActivity(NativeFullActivity::class.java).setup().get()
        native.findViewById<View>(R.id.viewClose).performClick()
        assertFalse(native.isFinishing)
        // The close button shows once the ad's video length has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        native.findViewById<View>(R.id.viewClose).performClick()
        assertTrue(native.isFinishing)
    }

    @Test
    fun keepAliveServiceRunsInTheForegroundAndPreloadsTheColdStartAd() {
        val service = Robolectric.buildService(AdPreloadKeepAliveService::class.java).create().startCommand(0, 1).get()
        idle()
        assertNotNull(shadowOf(service).lastForegroundNotification)
        assertTrue(service.isAdReady())
    }
}
