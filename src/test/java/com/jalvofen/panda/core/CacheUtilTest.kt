/*
 * Tests CacheUtil's cached flags and counters, run under a plain android.app.Application with MMKV
 * initialized before each test. Plus status can come from the local flag or from a backend
 * subscription record. Counts of solved questions, review-dialog flags, the first install time,
 * per-user subscription products and the rewarded-ad flag are each checked through their getters.
 */
package com.jalvofen.panda.core

import com.jalvofen.libbase.appContext
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.data.model.bean.SubscriptionInfo
import com.jalvofen.panda.data.model.bean.UserInfo
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.user.manager.UserManager
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CacheUtilTest {
    @Before
    fun setUp() {
        // appContext is assigned before MMKV.initialize, which receives it.
        appContext = RuntimeEnvironment.getApplication()
        MMKV.initialize(appContext)
        // Both plus sources are reset, so every test starts as non-plus with no backend record.
        CacheUtil.setIsPlusUser(false)
        CacheUtil.setBackendSubscriptionInfo(null)
    }

    @Test
    fun plusComesFromEitherSourceButNotFromAnExpiredBackendRecord() {
        assertFalse(CacheUtil.isPlusUser())
        // The same expiredTimestamp of 1 gives non-plus here and plus below, so the isExpired flag
        // is what decides.
        CacheUtil.setBackendSubscriptionInfo(SubscriptionInfo(isExpired = true, expiredTimestamp = 1L))
        assertFalse(CacheUtil.isPlusUser)
        CacheUtil.setBackendSubscriptionInfo(SubscriptionInfo(isExpired = false, expiredTimestamp = 1L))
        assertTrue(CacheUtil.isPlusUser())
        // Plus here comes from the backend record alone, not from Qonversion.
        assertFalse(CacheUtil.isQonversionPlusUser())
        CacheUtil.setBackendSubscriptionInfo(null)
        CacheUtil.setIsPlusUser(true)
        assertTrue(CacheUtil.isPlusUser)
    }

    @Test
    fun aQuestionCountsOnceAndBlankIdsNotAtAll() {
        // The count is read first, because a count left over from earlier runs would break a fixed
        // expected value.
        val before = CacheUtil.getGlobalUniqueQuestionCount()
        CacheUtil.recordUniqueSolveyDetail("q-unique")
        CacheUtil.recordUniqueSolveyDetail("q-unique")
        CacheUtil.recordUniqueSolveyDetail(" ")
        // Two records of "q-unique" count once, and " " counts not at all, so the net change is 1.
        assertEquals(before + 1, CacheUtil.globalUniqueQuestionCount)
    }

    @Test
    fun reviewPromptsAreKeptPerTypeAndInstallTimeStaysFixed() {
        // A value of -1 means the good-review prompt has never been shown.
        assertEquals(-1L, CacheUtil.lastShowGoodeReviewTime)
        CacheUtil.setAlreadyShowReviewDialog(1, true)
        assertTrue(CacheUtil.isAlreadyShowReviewDialog(1))
        assertFalse(CacheUtil.isAlreadyShowReviewDialog(2))
        val installed = CacheUtil.getFirstInstallTime()
        // The install time stays the same across reads.
        assertEquals(installed, CacheUtil.firstInstallTime)
        assertTrue(installed.toLong() <= System.currentTimeMillis())
    }

    @Test
    fun aSwitchedUserDoesNotReadTheLastUsersProducts() {
        UserManager.saveUserInfo(UserInfo(userID = "user-a", isSignedIn = 1))
        // The stored JSON is keyed by product id, so the keys read back are {"plus_week"}.
        Preferences.currentSub.putString("subs", """{"plus_week":{"productId":"plus_week","productType":"subs"}}""")
        assertEquals(setOf("plus_week"), CacheUtil.getSubsProducts().keys)
        UserManager.saveUserInfo(UserInfo(userID = "user-b", isSignedIn = 1))
        // A read of the user's own file comes first, then the products.
        CacheUtil.isFirstUserEarnedReward()
        assertTrue(CacheUtil.getSubsProducts().isEmpty())
        // The user is cleared so later tests do not start as user-b.
        UserManager.saveUserInfo(null)
    }

    @Test
    fun theFirstRewardedAdIsRecordedForToday() {
        CacheUtil.setUserEarnedReward()
        // Recording a reward means the next check no longer reports a first reward for today.
        assertFalse(CacheUtil.isFirstUserEarnedReward())
    }
}
