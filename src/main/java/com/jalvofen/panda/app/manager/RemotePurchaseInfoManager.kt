/*
 * Fetches the signed-in user's subscription data from the backend, caches it, broadcasts the
 * resulting plus status and answers membership checks from that fresh result. Concurrent refreshes
 * for the same uid and epoch share one request through a CompletableDeferred kept in a map.
 * Clearing bumps the epoch, so a response arriving afterwards is reported as Skipped instead of
 * refilling the cleared cache. confirmedMembership wraps a refresh in a ten-second timeout and
 * turns an unusable result into an IOException.
 */
package com.jalvofen.panda.app.manager

import com.blankj.utilcode.util.DeviceUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.network.purchaseInfoApiService
import com.jalvofen.panda.app.util.ABTest
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.data.model.bean.PurchaseInfoRequest
import com.jalvofen.panda.data.model.bean.SubscriptionInfo
import com.jalvofen.panda.user.manager.UserManager
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

object RemotePurchaseInfoManager {

    /**
     * Guards the check-then-insert and the compare-then-remove on inFlightRequests, so two callers
     * cannot both start a request for one key.
     */
    private val syncLock = Any()
    // Bumped on every clear so that responses from older requests are not written back.
    private val epoch = AtomicLong(0)
    // Shares one running request per "uid:epoch" key among concurrent callers.
    private val inFlightRequests = ConcurrentHashMap<String, CompletableDeferred<PurchaseInfoRefreshResult>>()

    fun clearPurchaseInfo(reason: String) {
        // Incremented before the cache is cleared, so any request that already read the old epoch
        // fails the epoch check after its network call and cannot write back.
        epoch.incrementAndGet()
        CacheUtil.setBackendSubscriptionInfo(null)
        postVipStatus()
        LogUtils.debugInfo("RemotePurchaseInfoManager", "clear backend purchase info, reason=$reason")
    }

    suspend fun confirmedMembership(
        uid: String,
        reason: String,
        includeExam: Boolean = false,
        backendOnly: Boolean = false,
        current: () -> Boolean
    ): Boolean {
        // current is checked before and after the refresh, and check throws IllegalStateException
        // when it returns false, so a caller that stopped being current gets an exception instead
        // of an answer.
        check(current())
        return queryConfirmedMembership {
            val result = refreshPurchaseInfoResult(reason)
            check(current())
            // The SDK-side membership counts only when backendOnly is false.
            confirmedMembershipAccess(
                result,
                uid,
                !backendOnly && CacheUtil.isQonversionPlusUser(),
                includeExam,
                backendOnly
            )
        }
    }

    suspend fun refreshPurchaseInfo(reason: String): SubscriptionInfo? {
        val result = refreshPurchaseInfoResult(reason)
        return (result as? PurchaseInfoRefreshResult.Success)?.info
    }

    suspend fun refreshPurchaseInfoResult(reason: String): PurchaseInfoRefreshResult {
        if (!UserManager.isRealLoggedIn()) return PurchaseInfoRefreshResult.Skipped
        val requestedUid = UserManager.userInfo?.userId.orEmpty()
        if (requestedUid.isBlank()) return PurchaseInfoRefreshResult.Skipped

        val requestEpoch = epoch.get()
        // For example, uid "42" at epoch 3 gives "42:3"; after a clear the key becomes "42:4", so
        // a new call starts a fresh request rather than joining the stale one.
        val requestKey = "$requestedUid:$requestEpoch"
        // The second value of the pair tells whether this caller owns the deferred and must
        // complete it; a finished deferred still in the map is replaced.
        val request = synchronized(syncLock) {
            val current = inFlightRequests[requestKey]
            if (current != null && current.isActive) {
                current to false
            } else {
                CompletableDeferred<PurchaseInfoRefreshResult>().also {
                    inFlightRequests[requestKey] = it
                } to true
            }
        }
        // Joining callers get the owner's result, including Skipped or Failed.
        if (!request.second) return request.first.await()

        return try {
            val api = purchaseInfoApiService
            val res = api.purchaseInfo(
                PurchaseInfoRequest(
                    requestedUid,
                    DeviceUtils.getAndroidID(),
                    ABTest.getABTestParams()
                )
            )
            val data = res.data
            // The epoch and the account are re-read on the main thread after the network call, and
            // the cache write and event post happen there too.
            val result = withContext(Dispatchers.Main) {
                if (res.statusCode == 200 && data != null) {
                    if (epoch.get() == requestEpoch && PurchaseInfoAccountPolicy.canWrite(requestedUid, UserManager.userInfo?.userId, UserManager.isRealLoggedIn())) {
                        val info = data.toBackendSubscriptionInfo()
                        CacheUtil.setBackendSubscriptionInfo(info)
                        postVipStatus()
                        // The third argument is true only when examSubscribePlan equals 4.
                        PurchaseInfoRefreshResult.Success(requestedUid, info, data.examSubscribePlan == 4)
                    } else {
                        PurchaseInfoRefreshResult.Skipped
                    }
                } else {
                    PurchaseInfoRefreshResult.Failed
                }
            }
            request.first.complete(result)
            result
        } catch (e: CancellationException) {
            // Waiters are completed before rethrowing, so they do not hang on a cancelled owner.
            request.first.complete(PurchaseInfoRefreshResult.Skipped)
            throw e
        } catch (e: Exception) {
            LogUtils.debugInfo("RemotePurchaseInfoManager", "refresh failed, reason=$reason")
            // Any other exception is logged and turned into Failed instead of being rethrown.
            PurchaseInfoRefreshResult.Failed.also { request.first.complete(it) }
        } finally {
            synchronized(syncLock) {
                // Identity comparison keeps a newer deferred stored under the same key from being
                // removed.
                if (inFlightRequests[requestKey] === request.first) {
                    inFlightRequests.remove(requestKey)
                }
            }
        }
    }

    private fun postVipStatus() {
        LiveEventBus.get("vip_buy_status", Boolean::class.java).post(CacheUtil.isPlusUser())
    }
}

internal fun confirmedMembershipAccess(
    result: PurchaseInfoRefreshResult,
    uid: String,
    sdkMember: Boolean,
    includeExam: Boolean,
    backendOnly: Boolean = false
): Boolean {
    val membership = result as? PurchaseInfoRefreshResult.Success
    // Skipped, Failed or a result for another uid all throw here rather than answering false.
    if (membership == null || membership.uid != uid) throw IOException("membership_query_unavailable")
    // With backendOnly true, only the backend entitlement counts; otherwise the SDK flag, or exam
    // access when includeExam is set, also grants membership.
    return membership.hasActiveEntitlement()
        || (!backendOnly && (sdkMember || (includeExam && membership.hasExamAccess)))
}

/**
 * The query returns a non-null Boolean, so null here only means the 10,000 ms timeout expired.
 */
internal suspend fun queryConfirmedMembership(query: suspend () -> Boolean): Boolean =
    withTimeoutOrNull(10_000L) { query() }
        ?: throw IOException("membership_query_timeout")
