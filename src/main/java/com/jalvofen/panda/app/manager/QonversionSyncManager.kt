/*
 * Links the user's active Google Play entitlement, as reported by the Qonversion SDK, to the
 * signed-in Firebase account through a backend sync API, and decides app-web paywall access from
 * the backend purchase info. A sync runs syncIfNeeded, then syncCurrentEntitlements, which reads
 * the SDK entitlements and derives a per-purchase cache key and request id, then syncWithRetries,
 * which calls the API with a Firebase ID token, then handleSyncResult. A session version, bumped
 * by updateLoginProperties, is captured by callers and re-checked with the verified uid after each
 * suspension, so work begun under an earlier login is dropped. Per-uid locks, backoff and attempts
 * live in memory, while the bound-to-other-account suppression is kept in Preferences.global.
 */
package com.jalvofen.panda.app.manager

import android.os.SystemClock
import com.google.firebase.auth.FirebaseAuth
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.network.QonversionSyncRequest
import com.jalvofen.panda.app.network.QonversionSyncResponse
import com.jalvofen.panda.app.network.QonversionSyncResult
import com.jalvofen.panda.app.network.qonversionSyncApi
import com.jalvofen.panda.app.qsViewModel
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.config.FirebaseConfigManager
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.ui.appweb.AppWebPaywallAccess
import com.jalvofen.panda.ui.appweb.AppWebPaywallCheckResult
import com.jalvofen.panda.user.manager.UserManager
import com.jalvofen.panda.viewmodel.awaitQonversionId
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.dto.QonversionError
import com.qonversion.android.sdk.dto.entitlements.QEntitlement
import com.qonversion.android.sdk.dto.entitlements.QEntitlementSource
import com.qonversion.android.sdk.listeners.QonversionEntitlementsCallback
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

object QonversionSyncManager {

    /**
     * Raised on every login change; a sync carries the value it started with, and isCurrentUser
     * fails once they differ.
     */
    private val sessionVersion = AtomicLong()
    /**
     * One lock per uid, created on first use and never removed, so at most one sync per account
     * runs at a time.
     */
    private val mutexes = ConcurrentHashMap<String, Mutex>()
    /**
     * Keyed by the hashed purchase cache key; keeps the request id stable across calls for the
     * same purchase fingerprint and holds the per-purchase throttle.
     */
    private val attempts = ConcurrentHashMap<String, Attempt>()
    /**
     * Deadline per uid in SystemClock.elapsedRealtime milliseconds; only passive syncs honour it.
     */
    private val backoffUntil = ConcurrentHashMap<String, Long>()
    /**
     * setOf keeps insertion order, so first() used as the fallback entitlement id in a request is
     * "fennevan_billing".
     */
    private val billingEntitlementIds = setOf("fennevan_billing", "fennevan_billing_us")
    @Volatile private var latestEntitlements: EntitlementSnapshot? = null

    /**
     * Bumps the version before anything else, so in-flight syncs of the previous session stop at
     * their next isCurrentUser check. forceLoggedOut reports a logged-out state even while
     * Firebase still has a user. An exception from the SDK calls is only logged; the version bump
     * and snapshot clear have already happened.
     */
    fun updateLoginProperties(forceLoggedOut: Boolean = false) {
        val version = sessionVersion.incrementAndGet()
        latestEntitlements = null
        val uid = if (forceLoggedOut) null else verifiedUid()
        try {
            Qonversion.sharedInstance.setCustomUserProperty("firebase_login", if (uid == null) "0" else "1")
            Qonversion.sharedInstance.setCustomUserProperty("firebase_uid", uid ?: "logged_out")
            Qonversion.sharedInstance.setCustomUserProperty("auth_state_version", version.toString())
        } catch (e: Exception) {
            LogUtils.debugInfo("QonversionSync", "login properties not ready")
        }
    }

    /**
     * Returns null when the sync is disabled by remote config, the refresh is not Success, the
     * user or session changed, a passive call finds the lock busy or backoff active, or the sync
     * failed. In client mode (backend payment method not androidGoogle) an already active backend
     * entitlement short-circuits with BACKEND_ENTITLEMENT_PRESENT and makes no SDK or network
     * call.
     */
    suspend fun syncIfNeeded(
        result: PurchaseInfoRefreshResult,
        reason: String,
        version: Long,
        userInitiated: Boolean = false,
        purchaseCheck: Boolean = false,
        qonversionIdProvider: suspend () -> String?,
    ): QonversionSyncOutcome? {
        // Built before the early returns, but it logs only after syncWithRetries marks it started.
        val trace = SyncTrace(verifiedUid(), reason)
        if (FirebaseConfigManager.getBoolean("googleEntitlementSyncDis")) return null
        if (result !is PurchaseInfoRefreshResult.Success) return null
        trace.attrs["account_uid"] = result.uid
        trace.attrs["backend_source"] = result.info?.paymentMethod ?: "none"
        trace.attrs["backend_active"] = if (result.hasActiveEntitlement()) 1 else 0
        val reconcile = result.info?.paymentMethod == "androidGoogle"
        trace.attrs["mode"] = if (reconcile) "reconcile" else "client"
        if (!isCurrentUser(result.uid, version)) return null
        if (!reconcile && result.hasActiveEntitlement()) {
            return QonversionSyncOutcome.Response(QonversionSyncResponse(QonversionSyncResult.BACKEND_ENTITLEMENT_PRESENT))
        }
        val uid = result.uid
        val mutex = mutexes.getOrPut(uid) { Mutex() }
        // User-initiated calls wait for the lock; passive ones give up at once. The lock is taken
        // outside the try, so any return before it must unlock by hand.
        if (userInitiated) mutex.lock() else if (!mutex.tryLock()) return null
        if (!userInitiated) {
            val blockedUntil = backoffUntil[uid] ?: 0L
            if (blockedUntil > SystemClock.elapsedRealtime()) {
                mutex.unlock()
                return null
            }
        }
        // The 120-second limit covers SDK reads, token fetches and retry delays; a retry delay
        // longer than the time left ends in a timeout. purchaseCheck is passed on only when the
        // backend shows no active entitlement.
        return try {
            withTimeout(120_000L) { syncCurrentEntitlements(uid, reason, version, reconcile, userInitiated, purchaseCheck && !result.hasActiveEntitlement(), qonversionIdProvider, trace) }
        } catch (e: TimeoutCancellationException) {
            if (trace.started && isCurrentUser(uid, version)) trace.log("error", "sync_timeout")
            throw e
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any other failure, such as an API exception, is logged once and becomes null.
            if (trace.started && isCurrentUser(uid, version)) trace.log("error", e.javaClass.simpleName)
            LogUtils.debugInfo("QonversionSync", "sync temporarily unavailable")
            null
        } finally {
            mutex.unlock()
        }
    }

    private suspend fun syncCurrentEntitlements(
        uid: String,
        reason: String,
        authVersion: Long,
        reconcile: Boolean,
        userInitiated: Boolean,
        purchaseCheck: Boolean,
        qonversionIdProvider: suspend () -> String?,
        trace: SyncTrace,
    ): QonversionSyncOutcome? {
        // Reuse the cached snapshot only for passive syncs of the same user and session
        val entitlementsMap = latestEntitlements?.takeIf { !userInitiated && !purchaseCheck && !reconcile && it.version == authVersion && it.uid == uid }?.values ?: (readEntitlements() ?: return null).also { rememberEntitlements(it, authVersion) }
        // Re-checked because readEntitlements suspended; a null read from the SDK has already
        // returned null.
        if (!isCurrentUser(uid, authVersion)) return null
        // This check accepts any source, while the sync below counts only PlayStore entitlements.
        if (purchaseCheck && entitlementsMap.values.none { it.id in billingEntitlementIds && it.isActive }) return QonversionSyncOutcome.NoActiveEntitlement
        val entitlements = entitlementsMap.values.filter {
            it.id in billingEntitlementIds && it.isActive && it.source == QEntitlementSource.PlayStore
        }
        trace.attrs["sdk_active_count"] = entitlements.size
        // In reconcile mode the request goes out even with no SDK entitlement, carrying the
        // fallback entitlement id and null transaction ids.
        if (!reconcile && entitlements.isEmpty()) return null
        if (!isCurrentUser(uid, authVersion)) return null
        val qonversionId = qonversionIdProvider()?.takeIf { it.isNotBlank() } ?: return null
        trace.attrs["qonversion_id"] = qonversionId
        // Only the first matching entitlement is synced.
        val entitlement = entitlements.firstOrNull()
        trace.attrs["entitlement_id"] = entitlement?.id.orEmpty()
        trace.attrs["sdk_product_id"] = entitlement?.productId.orEmpty()
        if (!isCurrentUser(uid, authVersion)) return null
        // Picks the newest transaction; a missing date counts as 0, so it loses to any dated one.
        val transaction = entitlement?.transactions?.maxByOrNull { it.transactionDate?.time ?: 0L }
        // Prefers the original transaction id, then the transaction id, then a composite. Example:
        // original "" and transaction "T1" give "T1"; with no entitlement the value is
        // "<qonversionId>|null".
        val transactionId = transaction?.originalTransactionId?.takeIf { it.isNotBlank() } ?: transaction?.transactionId?.takeIf { it.isNotBlank() } ?: "$qonversionId|${entitlement?.id}"
        // The reconcile suffix keeps client and reconcile attempts for the same purchase on
        // separate keys.
        val cacheKey = sha256Hex("$uid|$transactionId" + if (reconcile) "|reconcile" else "")
        val store = Preferences.global
        val bindingKey = "google_entitlement_binding.$cacheKey"
        // Only passive syncs are suppressed by a stored binding; a user-initiated one passes and
        // then clears it.
        if (!userInitiated && store.getLong("$bindingKey.until", 0L) > System.currentTimeMillis()) {
            return QonversionSyncOutcome.Response(QonversionSyncResponse(QonversionSyncResult.BOUND_TO_OTHER_ACCOUNT))
        }
        // Cleared once passed, so handleSyncResult records a fresh binding or none.
        store.remove("$bindingKey.until"); store.remove("$bindingKey.ref")
        // Uses the transaction id, not the original, so a renewal keeps the cache key but changes
        // the fingerprint, which starts a new Attempt with a new request id.
        val fingerprint = sha256Hex("$qonversionId|${entitlement?.id}|${transaction?.transactionId}")
        val cachedAttempt = attempts.getOrPut(cacheKey) { Attempt(fingerprint) }
        // Reuses the attempt only if the fingerprint matches and it is at most 24 hours old; one
        // created 25 hours ago is replaced with a new UUID.
        val attempt = if (cachedAttempt.fingerprint == fingerprint && System.currentTimeMillis() - cachedAttempt.createdAt <= 86_400_000L) cachedAttempt else Attempt(fingerprint).also { attempts[cacheKey] = it }
        trace.attrs["request_id"] = attempt.requestId
        if (!userInitiated && attempt.nextAt > System.currentTimeMillis()) return null
        // Set before the network call, so a failed or cancelled call still blocks passive retries
        // of this purchase and this uid for 30 seconds.
        attempt.nextAt = System.currentTimeMillis() + 30_000L
        backoffUntil[uid] = SystemClock.elapsedRealtime() + 30_000L
        val response = syncWithRetries(uid, authVersion, QonversionSyncRequest(attempt.requestId, qonversionId, entitlement?.id ?: billingEntitlementIds.first(), transaction?.transactionId, transaction?.originalTransactionId, reason, reconcile), trace) ?: return null
        if (!isCurrentUser(uid, authVersion)) return null
        handleSyncResult(uid, cacheKey, bindingKey, response)
        return QonversionSyncOutcome.Response(response)
    }

    /**
     * Makes at most three calls and retries only on a retryable response that is not the third;
     * the third is returned even if retryable. A fresh token is fetched for each call.
     */
    private suspend fun syncWithRetries(uid: String, authVersion: Long, request: QonversionSyncRequest, trace: SyncTrace): QonversionSyncResponse? {
        repeat(3) { attempt ->
            trace.attrs["attempt"] = attempt + 1
            if (!isCurrentUser(uid, authVersion)) return null
            val token = firebaseToken(uid) ?: return null
            if (!isCurrentUser(uid, authVersion)) return null
            val start = SystemClock.elapsedRealtime()
            // Set before the call, so an exception from the API is logged by syncIfNeeded.
            trace.started = true
            val data = qonversionSyncApi.sync("Bearer $token", request).data
            trace.attrs["request_ms"] = SystemClock.elapsedRealtime() - start
            if (!isCurrentUser(uid, authVersion)) return null
            if (data == null) {
                trace.log("error", "empty_response")
                return null
            }
            trace.attrs["retryable"] = if (data.retryable) 1 else 0
            trace.attrs["binding_ref"] = data.bindingRef ?: data.subscriptionRef.orEmpty()
            if (data.retryable && attempt != 2) {
                // Clamped to 30–600 seconds: 5 becomes 30, 1000 becomes 600.
                val delaySeconds = data.retryAfterSeconds.coerceIn(30L, 600L)
                trace.attrs["retry_after_seconds"] = delaySeconds
                delay(delaySeconds * 1_000L)
                // Drops per-call attributes so the final event shows only the last call's values.
                listOf("retry_after_seconds", "binding_ref", "request_ms", "retryable").forEach(trace.attrs::remove)
            } else {
                // Logs the completion event once; SyncTrace ignores any later log.
                trace.log("complete", data.result?.name ?: "UNKNOWN")
                return data
            }
        }
        return null
    }

    /**
     * Turns the SDK callback into a suspend call on the main thread; an SDK error becomes null.
     * The isActive guards keep a cancelled continuation from being resumed.
     */
    private suspend fun readEntitlements(): Map<String, QEntitlement>? = withContext(Dispatchers.Main) {
        suspendCancellableCoroutine { continuation ->
            Qonversion.sharedInstance.checkEntitlements(object : QonversionEntitlementsCallback {
                override fun onSuccess(entitlements: Map<String, QEntitlement>) {
                    if (continuation.isActive) continuation.resume(entitlements)
                }

                override fun onError(error: QonversionError) {
                    if (continuation.isActive) continuation.resume(null)
                }
            })
        }
    }

    /**
     * Returns null at once if the current Firebase user is missing, anonymous or not uid.
     * getIdToken(false) may return a cached token. After it completes the uid is verified again,
     * so a sign-out during the fetch yields null, and so does a failed task.
     */
    private suspend fun firebaseToken(uid: String): String? = suspendCancellableCoroutine { continuation ->
        val user = FirebaseAuth.getInstance().currentUser
        if (user == null || user.uid != uid || user.isAnonymous) {
            continuation.resume(null)
            return@suspendCancellableCoroutine
        }
        user.getIdToken(false).addOnCompleteListener { task ->
            if (continuation.isActive) {
                val token = if (task.isSuccessful && verifiedUid() == uid) task.result?.token else null
                continuation.resume(token)
            }
        }
    }

    /**
     * A null result counts as UNKNOWN. Success-type results set a 30-second backoff, drop the
     * attempt so the next sync gets a new request id, and refresh purchase info.
     */
    private suspend fun handleSyncResult(uid: String, cacheKey: String, bindingKey: String, data: QonversionSyncResponse) {
        val store = Preferences.global
        LogUtils.debugInfo("QonversionSync", "sync result=${data.result}")
        when (data.result ?: QonversionSyncResult.UNKNOWN) {
            QonversionSyncResult.SYNCED, QonversionSyncResult.ALREADY_SYNCED, QonversionSyncResult.BACKEND_ENTITLEMENT_PRESENT -> {
                backoffUntil[uid] = SystemClock.elapsedRealtime() + 30_000L
                attempts.remove(cacheKey)
                RemotePurchaseInfoManager.refreshPurchaseInfoResult("google_sync_complete")
            }
            QonversionSyncResult.BOUND_TO_OTHER_ACCOUNT -> {
                // Suppress passive syncs of this purchase while it is bound to another account
                store.putLong("$bindingKey.until", System.currentTimeMillis() + 6 * 60 * 60 * 1000)
                store.putString("$bindingKey.ref", data.bindingRef)
                attempts.remove(cacheKey)
            }
            else -> attempts[cacheKey]?.nextAt = System.currentTimeMillis() + 10 * 60 * 1000
        }
    }

    private fun isCurrentUser(uid: String, authVersion: Long) = verifiedUid() == uid && sessionVersion.get() == authVersion

    /**
     * Callers capture this before refreshing and pass it into syncIfNeeded or syncSession.
     */
    fun currentSessionVersion() = sessionVersion.get()

    /**
     * Last refresh result, stored even when refreshPurchaseInfo returns Skipped for it, and reused
     * by syncSession without a new refresh.
     */
    @Volatile private var latestRefresh: PurchaseInfoRefreshResult? = null

    /**
     * Refreshes the backend purchase info. A result for another account than expectedUid counts as
     * Skipped. The result is kept for syncSession.
     */
    suspend fun refreshPurchaseInfo(expectedUid: String? = null, source: String = "app_web"): PurchaseInfoRefreshResult {
        val result = RemotePurchaseInfoManager.refreshPurchaseInfoResult(source)
        latestRefresh = result
        if (expectedUid != null && result is PurchaseInfoRefreshResult.Success && result.uid != expectedUid) {
            return PurchaseInfoRefreshResult.Skipped
        }
        return result
    }

    /**
     * A user-initiated sync of the Play entitlement for the session version given, on the last
     * backend refresh (or a new one); returns the sync API's result, or null when none was sent.
     */
    suspend fun syncSession(version: Long): QonversionSyncResult? {
        // Always user-initiated, so it waits for the lock, ignores backoff and binding
        // suppression, and uses no purchaseCheck.
        val refreshed = latestRefresh ?: refreshPurchaseInfo(source = "app_web_sync")
        val outcome = syncIfNeeded(refreshed, "app_web_paywall_check", version, userInitiated = true) {
            qsViewModel.awaitQonversionId()
        }
        // NoActiveEntitlement and null outcomes both give null.
        return (outcome as? QonversionSyncOutcome.Response)?.value?.result
    }

    /**
     * Paywall access from the backend refresh: MEMBER when the backend (or a sync that just granted
     * it) shows an active entitlement, OPEN (show the paywall) when it shows none. When the refresh
     * failed or was for another account, a non-member gets OPEN and a local member gets MEMBER only
     * if allowOnCheckError, else RETRY.
     */
    internal fun checkAppWebPaywall(
        backend: PurchaseInfoRefreshResult,
        sessionUid: String?,
        allowOnCheckError: Boolean,
    ): AppWebPaywallCheckResult {
        val success = backend as? PurchaseInfoRefreshResult.Success
        // A null sessionUid never equals a Success uid, so it always takes this branch.
        if (success == null || success.uid != sessionUid) {
            val access = when {
                !CacheUtil.isPlusUser() -> AppWebPaywallAccess.OPEN
                allowOnCheckError -> AppWebPaywallAccess.MEMBER
                else -> AppWebPaywallAccess.RETRY
            }
            return AppWebPaywallCheckResult(access)
        }
        val syncedInfo = CacheUtil.getBackendSubscriptionInfo()
        // Also counts the locally cached backend subscription info when
        // CacheUtil.isBackendPlusUser accepts it.
        val member = success.hasActiveEntitlement() || (syncedInfo != null && CacheUtil.isBackendPlusUser(syncedInfo))
        return AppWebPaywallCheckResult(if (member) AppWebPaywallAccess.MEMBER else AppWebPaywallAccess.OPEN)
    }

    /**
     * Stored only while the version is still current; the uid is read at call time and the map is
     * copied, so later changes to the caller's map do not affect the snapshot.
     */
    fun rememberEntitlements(values: Map<String, QEntitlement>, version: Long) {
        if (sessionVersion.get() == version) latestEntitlements = EntitlementSnapshot(version, verifiedUid(), values.toMap())
    }

    /**
     * A uid only for a non-anonymous Firebase user whose uid equals the app user's id while
     * UserManager reports a real login; otherwise null.
     */
    private fun verifiedUid(): String? = FirebaseAuth.getInstance().currentUser?.takeIf {
        !it.isAnonymous && UserManager.isRealLoggedIn && UserManager.userInfo?.userId == it.uid
    }?.uid

    /**
     * Lowercase hex of the SHA-256 digest, always 64 characters.
     */
    private fun sha256Hex(value: String) = MessageDigest.getInstance("SHA-256")
        .digest(value.toByteArray()).joinToString("") { "%02x".format(it) }

    /**
     * nextAt is a wall-clock throttle in milliseconds; createdAt limits reuse of requestId to 24
     * hours.
     */
    private data class Attempt(
        val fingerprint: String,
        val requestId: String = UUID.randomUUID().toString(),
        var nextAt: Long = 0,
        val createdAt: Long = System.currentTimeMillis(),
    )

    private data class EntitlementSnapshot(
        val version: Long,
        val uid: String?,
        val values: Map<String, QEntitlement>,
    )

    /**
     * Collects attributes for one analytics event; string values are cut to 100 characters when
     * logged.
     */
    private class SyncTrace(uid: String?, trigger: String) {
        val attrs = mutableMapOf<String, Any>(
            "flow_id" to UUID.randomUUID().toString(),
            "account_uid" to uid.orEmpty(),
            "app_user_id" to UserManager.userInfo?.userId.orEmpty(),
            "trigger" to trigger,
        )
        var started = false
        private var finished = false

        /**
         * Only the first call sends an event; later calls return at once.
         */
        fun log(stage: String, result: String) {
            if (finished) return
            finished = true
            // Wrapped so an analytics error never reaches the sync code.
            try {
                val params = (attrs + mapOf("stage" to stage, "result" to result)).mapValues { (_, value) ->
                    if (value is String) value.take(100) else value
                }
                FirebaseLogger.logEvent("google_entitlement_sync", params)
            } catch (e: Exception) {
                // Analytics failures must not affect the sync flow
            }
        }
    }
}
