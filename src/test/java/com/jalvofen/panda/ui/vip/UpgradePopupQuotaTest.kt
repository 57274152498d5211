package com.jalvofen.panda.ui.vip

import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.preference.Preferences
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

/** When the solve-limit upsell may show: free users with a question, at most 3 times, 7 days apart. */
@RunWith(RobolectricTestRunner::class)
class UpgradePopupQuotaTest {

    @Test
    fun popupRespectsPlusQuestionsCountAndGap() {
        CacheUtil.setIsPlusUser(false)
        UpgradePopupManager.resetPopupData()
        Preferences.global.putInt("question_count", 0)
        assertFalse("no question solved yet", UpgradePopupManager.shouldShowUpgradePopup())

        Preferences.global.putInt("question_count", 1)
        assertTrue(UpgradePopupManager.shouldShowUpgradePopup())
        UpgradePopupManager.recordPopupShown()
        assertFalse("shown just now", UpgradePopupManager.shouldShowUpgradePopup())

        val day = TimeUnit.DAYS.toMillis(1)
        UpgradePopupManager.setLastPopupTime(System.currentTimeMillis() - 7 * day + 60_000)
        assertFalse("not yet 7 whole days", UpgradePopupManager.shouldShowUpgradePopup())
        UpgradePopupManager.setLastPopupTime(System.currentTimeMillis() - 7 * day - 60_000)
        assertTrue(UpgradePopupManager.shouldShowUpgradePopup())

        UpgradePopupManager.setPopupCount(3)
        assertFalse("three shows is the limit", UpgradePopupManager.shouldShowUpgradePopup())

        UpgradePopupManager.resetPopupData()
        CacheUtil.setIsPlusUser(true)
        assertFalse("Plus users are never asked", UpgradePopupManager.shouldShowUpgradePopup())
    }
}
