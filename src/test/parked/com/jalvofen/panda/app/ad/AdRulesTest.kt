package com.jalvofen.panda.app.ad

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.jalvofen.libbase.appContext
import com.jalvofen.panda.app.ad.cloudx.bid.CXbidDebugOverride
import com.jalvofen.panda.app.ad.cloudx.bid.OcrCXbidHelper
import com.jalvofen.panda.app.ad.cloudx.bid.OcrFloorPriceConfig
import com.jalvofen.panda.app.ad.helper.NativeHistoryAdHelper
import com.jalvofen.panda.app.ad.manager.AdUnitIds
import com.jalvofen.panda.app.ad.manager.AdCallbacks
import com.jalvofen.panda.app.util.CacheUtil
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The app's ad rules on the ad-network stand-ins: the OCR interstitial and its 30 s cooldown, the
 * hot-start ad and its member / two-minute rules, the OCR bid race and the native full-screen ad.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AdRulesTest {

    private lateinit var activity: Activity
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
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun advance(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Presses the close button of the ad placeholder on screen. */
    private fun closeShownAd() {
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        fun find(view: View): Button? = when (view) {
            is Button -> view
            is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        find(dialog.window!!.decorView)!!.performClick()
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
        advance(10)
        OcrAdExperimentHelper.showAd(activity, callbacks)
        assertEquals("rejected", events.last())

        advance(20)
        OcrAdExperimentHelper.showAd(activity, callbacks)
        idle()
        assertEquals("shown", events.last())
    }

    @Test
    fun hotStartShowsOnceThenCoolsDownForTwoMinutes() {
        AppOpenPaulHelper.initAdRequest()
        AppOpenPaulHelper.loadAds()
        idle()

        AppOpenAdHotStartHandler.handleHotStart(activity)
        idle()
        val first = ShadowDialog.getLatestDialog()
        assertNotNull(first)
        closeShownAd()
        advance(60)

        AppOpenAdHotStartHandler.handleHotStart(activity)
        idle()
        assertTrue("no second ad within two minutes", ShadowDialog.getLatestDialog() === first)

        advance(61)
        AppOpenAdHotStartHandler.handleHotStart(activity)
        idle()
        assertTrue(ShadowDialog.getLatestDialog() !== first)
    }

    @Test
    fun membersGetNoHotStartAdAndAdsAreDisabled() {
        CacheUtil.setIsPlusUser(true)
        AppOpenPaulHelper.initAdRequest()
        AppOpenPaulHelper.loadAds()
        idle()

        AppOpenAdHotStartHandler.handleHotStart(activity)
        idle()

        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(AdGate.isAdDisabled())
    }

    @Test
    fun ocrBidPicksTheSourceWithTheHighestEcpm() {
        OcrCXbidHelper.loadAds()
        idle()
        // AdMob's best unit (estimated from the floor table) outbids the fallback's 1.0 eCPM.
        assertEquals(OcrFloorPriceConfig.selectAdmobAdUnitIds(null).first(), OcrCXbidHelper.readyAdId)

        CXbidDebugOverride.setMasterEnabled(true)
        CXbidDebugOverride.setFallbackOverrideEnabled(true)
        CXbidDebugOverride.setFallbackEcpmInput(1000.0)
        assertEquals(AdUnitIds.INTERSTITIALS_AD_ID, OcrCXbidHelper.readyAdId)
        CXbidDebugOverride.clearAll()
    }

    @Test
    fun nativeFullScreenAdShowsTheLoadedAdUntilClosed() {
        NativeHistoryAdHelper.loadAd()
        // The native loader runs on an IO coroutine and reports on the main thread.
        repeat(100) { if (!NativeHistoryAdHelper.isReadyToShowAd()) { Thread.sleep(10); idle() } }

        val screen = Robolectric.buildActivity(NativeFullActivity::class.java).setup().get()
        idle()
        assertFalse(screen.isFinishing)

        screen.handleAdClose()
        assertTrue(screen.isFinishing)
    }
}
