/*
 * Checks how QSViewModel, CacheUtil, QSViewModelLoginBindingNotice and confirmedMembershipAccess
 * turn store entitlements and refresh results into Plus status. The tests share state through
 * CacheUtil's cached flag and the "billingData" preferences. Each call carries a session version
 * from QonversionSyncManager, and the notice test shows that a version other than the current one
 * is ignored.
 */
package com.jalvofen.panda.viewmodel

import com.jalvofen.panda.analytics.FirebaseEvent
import com.jalvofen.panda.app.manager.PurchaseInfoRefreshResult
import com.jalvofen.panda.app.manager.QonversionSyncManager
import com.jalvofen.panda.app.manager.confirmedMembershipAccess
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.preference.MMKVGlobalPreferences
import com.jalvofen.panda.preference.Preferences
import com.qonversion.android.sdk.dto.entitlements.QEntitlement
import com.qonversion.android.sdk.dto.entitlements.QEntitlementSource
import java.io.IOException
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Rules that keep Plus in line with what the store and the backend report (job 48). */
@RunWith(RobolectricTestRunner::class)
class EntitlementSyncRulesTest {

    /**
     * Only the active flag and the expiry change between calls; the key, the product and the start
     * date (the epoch) stay fixed, so each applyEntitlements call replaces the same entry.
     */
    private fun entitlement(active: Boolean, expires: Date?) =
        QEntitlement("fennevan_billing", "fennevan_plus_monthly_premium_us", active, QEntitlementSource.PlayStore, Date(0), expires)

    @Test
    fun onlyAnActiveBillingEntitlementMakesThePlusUser() {
        val viewModel = QSViewModel()
        val version = QonversionSyncManager.currentSessionVersion()
        // An active entitlement that expires one day ahead (86,400,000 ms) must set the cached
        // Plus flag, and getUserEntitlement must report a month value of 1.0.
        viewModel.applyEntitlements(mapOf("fennevan_billing" to entitlement(true, Date(System.currentTimeMillis() + 86_400_000L))), version)
        assertTrue(CacheUtil.isQonversionPlusUser())
        assertEquals(1.0, viewModel.getUserEntitlement()!!.month, 0.0)

        // The same key, now inactive with an expiry 1 s after the epoch and the same session
        // version, must clear the flag, set Plus_Status_Expired and leave no entitlement.
        viewModel.applyEntitlements(mapOf("fennevan_billing" to entitlement(false, Date(1000))), version)
        assertFalse(CacheUtil.isQonversionPlusUser())
        assertEquals(FirebaseEvent.Plus_Status_Expired, viewModel.userStatus)
        assertNull(viewModel.getUserEntitlement())
    }

    @Test
    fun aFailedQueryEndsPlusOnceTheSavedExpiryHasPassed() {
        val viewModel = QSViewModel()
        // The entitlement expires one minute ahead, so the first expiry check must keep Plus.
        viewModel.applyEntitlements(
            mapOf("fennevan_billing" to entitlement(true, Date(System.currentTimeMillis() + 60_000L))),
            QonversionSyncManager.currentSessionVersion()
        )
        viewModel.checkSubscriptionExpiry()
        assertTrue(CacheUtil.isQonversionPlusUser())

        // The saved expiry under "qonversion_expiration" moves to one second ago and no new
        // entitlement is applied, so the next check can only decide from the saved value.
        Preferences.getPreference(MMKVGlobalPreferences::class.java, "billingData")
            .putLong("qonversion_expiration", System.currentTimeMillis() - 1000L)
        viewModel.checkSubscriptionExpiry()
        assertFalse(CacheUtil.isQonversionPlusUser())
    }

    @Test
    fun theBoundAccountNoticeIsShownOnceAndOnlyForTheCurrentLogin() {
        val notice = QSViewModelLoginBindingNotice()
        val version = QonversionSyncManager.currentSessionVersion()
        // An offer tagged with the previous version is dropped, so nothing is pending.
        notice.offer(version - 1, version, "a***@mail.test")
        assertNull(notice.pendingNotice.value)

        // An offer for the current version is given out once and only to that version: a newer
        // version gets null, and a second consume after the first also gets null.
        notice.offer(version, version, "a***@mail.test")
        assertNull(notice.consume(version + 1))
        assertEquals("a***@mail.test", notice.consume(version)?.boundAccountEmailMasked)
        assertNull(notice.consume(version))
    }

    @Test
    fun membershipIsNeverReadFromAnotherAccountsOrAFailedRefresh() {
        // A successful refresh for another uid and a failed refresh must both throw IOException
        // instead of returning a membership answer.
        val other = PurchaseInfoRefreshResult.Success("other-uid", null)
        assertTrue(runCatching { confirmedMembershipAccess(other, "uid", true, false) }.exceptionOrNull() is IOException)
        assertTrue(runCatching { confirmedMembershipAccess(PurchaseInfoRefreshResult.Failed, "uid", true, false) }.exceptionOrNull() is IOException)
        // backendOnly ignores the store (SDK) membership.
        val mine = PurchaseInfoRefreshResult.Success("uid", null)
        // With a matching uid and null in the second field of Success, true in the third argument
        // grants access, but the same call with backendOnly = true answers false.
        assertTrue(confirmedMembershipAccess(mine, "uid", true, false))
        assertFalse(confirmedMembershipAccess(mine, "uid", true, false, backendOnly = true))
    }
}
