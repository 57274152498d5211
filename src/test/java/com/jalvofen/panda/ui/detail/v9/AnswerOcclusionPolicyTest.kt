/*
 * Checks AnswerOcclusionPolicy.shouldShow through a wrapper whose defaults describe a free user
 * outside the no-ads group, with occlusion on and no lock set, so each case names only the flags
 * it changes.
 */
package com.jalvofen.panda.ui.detail.v9

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The answer lock: who sees it, and which quota decides it in each experiment group. */
class AnswerOcclusionPolicyTest {

    private fun shouldShow(
        isVip: Boolean = false,
        thumbnail: Boolean = false,
        noAds: Boolean = false,
        noAdsQuotaUsed: Boolean = false,
        enabled: Boolean = true,
        oldLocked: Boolean = false,
    ) = AnswerOcclusionPolicy.shouldShow(isVip, thumbnail, noAds, noAdsQuotaUsed, enabled, oldLocked)

    @Test
    fun vipAndDisabledOcclusionNeverLock() {
        assertFalse(shouldShow(isVip = true, thumbnail = true, noAds = true, noAdsQuotaUsed = true, oldLocked = true))
        assertFalse(shouldShow(enabled = false, thumbnail = true, oldLocked = true))
    }

    @Test
    fun noAdsExperimentLocksByFreeQuotaOnly() {
        // In the no-ads group, only the used free quota locks; an old lock is ignored there.
        assertTrue(shouldShow(noAds = true, noAdsQuotaUsed = true))
        assertFalse(shouldShow(noAds = true, oldLocked = true))
    }

    @Test
    fun otherUsersLockByOldRuleAndRestoredLockStays() {
        assertTrue(shouldShow(oldLocked = true))
        // Outside that group, the quota flag alone does not lock, while an old lock or a thumbnail
        // does.
        assertFalse(shouldShow(noAdsQuotaUsed = true))
        assertTrue(shouldShow(thumbnail = true))
    }
}
