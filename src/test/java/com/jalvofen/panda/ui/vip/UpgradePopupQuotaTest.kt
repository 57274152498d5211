/*
 * Checks UpgradePopupManager's gate in two ways. The first test calls it directly, stepping the
 * global preferences through each rule. The second runs end to end: confirming a crop in
 * OcrActivityV9 must open the upsell before any other activity starts. Both tests write the same
 * global preferences and the Plus flag, so each one begins by resetting the popup data and setting
 * question_count.
 */
package com.jalvofen.panda.ui.vip

import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.ui.ocr.v9.OcrActivityV9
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
import org.robolectric.annotation.Config
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * When the solve-limit upsell may show: free users with a question, at most 3 times, 7 days apart,
 * and only where the store does not price in US dollars. The device is a British one from the
 * app's first start on (the app queries the store's prices once per process).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "en-rGB")
class UpgradePopupQuotaTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StandInBackend.shared()
        }
    }

    @Test
    fun popupRespectsPlusQuestionsCountAndGap() {
        CacheUtil.setIsPlusUser(false)
        // Clears the stored count and time of the last show, so earlier runs cannot block the
        // first show.
        UpgradePopupManager.resetPopupData()
        Preferences.global.putInt("question_count", 0)
        assertFalse("no question solved yet", UpgradePopupManager.shouldShowUpgradePopup())

        Preferences.global.putInt("question_count", 1)
        assertTrue(UpgradePopupManager.shouldShowUpgradePopup())
        // Recording a show makes the very next check fail, because the gap now starts from this
        // moment.
        UpgradePopupManager.recordPopupShown()
        assertFalse("shown just now", UpgradePopupManager.shouldShowUpgradePopup())

        val day = TimeUnit.DAYS.toMillis(1)
        // One minute short of seven days: 7 × 86,400,000 − 60,000 = 604,740,000 ms ago, still
        // inside the gap.
        UpgradePopupManager.setLastPopupTime(System.currentTimeMillis() - 7 * day + 60_000)
        assertFalse("not yet 7 whole days", UpgradePopupManager.shouldShowUpgradePopup())
        // One minute past seven days (604,860,000 ms ago) clears the gap.
        UpgradePopupManager.setLastPopupTime(System.currentTimeMillis() - 7 * day - 60_000)
        assertTrue(UpgradePopupManager.shouldShowUpgradePopup())

        // The gap is still met here, so the count of 3 alone turns the answer false.
        UpgradePopupManager.setPopupCount(3)
        assertFalse("three shows is the limit", UpgradePopupManager.shouldShowUpgradePopup())

        // Resetting first means the count and the gap cannot be what makes the next check false.
        UpgradePopupManager.resetPopupData()
        CacheUtil.setIsPlusUser(true)
        assertFalse("Plus users are never asked", UpgradePopupManager.shouldShowUpgradePopup())
    }

    @Test
    fun aBritishDevicesSolveOffersTheUpgradeFirst() {
        CacheUtil.setIsPlusUser(false)
        UpgradePopupManager.resetPopupData()
        Preferences.global.putInt("question_count", 1)
        val app = RuntimeEnvironment.getApplication()
        // A 600 × 400 opaque white JPEG at quality 90 gives the crop page a real file to open;
        // eraseColor(-1) sets every pixel to white.
        val photo = File(app.cacheDir, "question.jpg").apply {
            outputStream().use { Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(-1) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        // The photo path is passed as the oPath extra of the launch intent.
        val page = Robolectric.buildActivity(OcrActivityV9::class.java, Intent(app, OcrActivityV9::class.java).putExtra("oPath", photo.path)).setup().get()
        // Calls the crop view's callback directly instead of touching the view; !! throws if setup
        // left the callback unset.
        page.mDatabind.multiPhotoOcrCropView.callback!!.onConfirmCrop(photo.path)
        val end = System.currentTimeMillis() + 15_000
        fun popup() = page.supportFragmentManager.findFragmentByTag("upgrade_popup_dialog")
        // The popup appears after asynchronous work, so the loop advances the looper clock 10 ms
        // at a time and sleeps for background threads, giving up after 15 seconds.
        while (popup() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        assertTrue("no upsell popup", popup() != null)
        // The solve waits behind the popup.
        assertEquals(null, shadowOf(page).nextStartedActivity)
    }
}
