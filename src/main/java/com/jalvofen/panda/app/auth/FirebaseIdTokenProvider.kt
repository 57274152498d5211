/*
 * Supplies Firebase ID tokens for the current Firebase user and keeps one token per uid in memory,
 * reusing it until it comes within the refresh threshold of its expiry. getIdToken checks the
 * signed-in user and an optional expected uid. Then, under a mutex, it returns the cached token,
 * fetches a first token or forces a refresh. fetchAndCacheToken makes the Firebase call, stores
 * successful tokens and maps exceptions to failure reasons. An auth state listener, attached on
 * the first getIdToken call, drops the cache when the signed-in uid no longer matches the cached
 * one.
 */
package com.jalvofen.panda.app.auth

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthException
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.user.manager.UserManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.tasks.await

object FirebaseIdTokenProvider {
    private data class CachedToken(
        val uid: String,
        val token: String,
        val expiresAtMillis: Long?
    )

    /**
     * Written under tokenMutex in fetchAndCacheToken, but cleared by clear() and the auth listener
     * without the lock, so reads must tolerate it becoming null at any time.
     */
    @Volatile
    private var cachedToken: CachedToken? = null

    @Volatile
    private var authListenerAttached = false

    private val tokenMutex = Mutex()
    private val invalidSessionErrorCodes = setOf(
        "ERROR_USER_NOT_FOUND",
        "ERROR_USER_DISABLED",
        "ERROR_INVALID_USER_TOKEN",
        "ERROR_USER_TOKEN_EXPIRED"
    )

    private fun registerAuthListener() {
        if (authListenerAttached) return
        // The double check means the listener is attached at most once, even when several callers
        // race past the first unlocked check.
        synchronized(this) {
            if (authListenerAttached) return
            FirebaseAuth.getInstance().addAuthStateListener { auth ->
                clearCacheIfUserChanged(auth)
            }
            authListenerAttached = true
        }
    }

    private fun clearCacheIfUserChanged(auth: FirebaseAuth) {
        // This also clears when the user signs out while a token is cached, or when the cache is
        // already empty.
        if (cachedToken?.uid != auth.currentUser?.uid) {
            clear()
        }
    }

    fun clear() {
        cachedToken = null
    }

    suspend fun getIdToken(expectedUid: String? = null, forceRefresh: Boolean = false): IdTokenResult {
        registerAuthListener()

        val firebaseUser = FirebaseAuth.getInstance().currentUser
            ?: return IdTokenResult.Failure(
                IdTokenFailureReason.NO_FIREBASE_USER,
                "Firebase currentUser is null"
            )

        // A null or empty expectedUid skips the uid check; getIdTokenForLoggedInUser passes an
        // empty string when userInfo is null.
        if (!expectedUid.isNullOrEmpty() && expectedUid != firebaseUser.uid) {
            return IdTokenResult.Failure(
                IdTokenFailureReason.UID_MISMATCH,
                "local uid differs from Firebase uid"
            )
        }

        return tokenMutex.withLock {
            // A token cached for a different uid is treated as absent.
            val cached = cachedToken?.takeIf { it.uid == firebaseUser.uid }
            // For a token expiring at 12:00, a call at 11:49 reuses it (11:59 < 12:00), while a
            // call at 11:50 refreshes it (12:00 >= 12:00).
            if (!forceRefresh && cached != null && !IdTokenRefreshPolicy.needsForceRefresh(
                    cached.expiresAtMillis,
                    System.currentTimeMillis()
                )
            ) {
                return@withLock IdTokenResult.Success(cached.token)
            }

            // With no cache, Firebase is first asked without forcing, so it can return a token it
            // already holds.
            if (!forceRefresh && cached == null) {
                return@withLock fetchFirstToken(firebaseUser.uid)
            }

            // This is reached when a refresh was requested, or when the cached token is near
            // expiry or has no expiry.
            fetchAndCacheToken(firebaseUser.uid, forceRefresh = true)
        }
    }

    suspend fun getIdTokenForLoggedInUser(forceRefresh: Boolean = false): IdTokenResult {
        if (!UserManager.isRealLoggedIn()) {
            return IdTokenResult.Failure(
                IdTokenFailureReason.NOT_LOGGED_IN,
                "local user is anonymous or logged out"
            )
        }
        return getIdToken(expectedUid = UserManager.userInfo?.userId ?: "", forceRefresh = forceRefresh)
    }

    /**
     * If Firebase's unforced token is already inside the refresh window or has no expiry, a
     * second, forced fetch replaces it.
     */
    private suspend fun fetchFirstToken(expectedUid: String): IdTokenResult {
        val first = fetchAndCacheToken(expectedUid, forceRefresh = false)
        if (first !is IdTokenResult.Success) return first

        // The locally cached Firebase token may already be close to expiry; refresh it then.
        val cached = cachedToken?.takeIf { it.uid == expectedUid }
        return if (IdTokenRefreshPolicy.needsForceRefresh(cached?.expiresAtMillis, System.currentTimeMillis())) {
            fetchAndCacheToken(expectedUid, forceRefresh = true)
        } else {
            first
        }
    }

    private suspend fun fetchAndCacheToken(expectedUid: String, forceRefresh: Boolean): IdTokenResult {
        // The user is checked again because the signed-in user may have changed since the caller
        // read it.
        val firebaseUser = FirebaseAuth.getInstance().currentUser
        if (firebaseUser == null || firebaseUser.uid != expectedUid) {
            return IdTokenResult.Failure(
                IdTokenFailureReason.NO_FIREBASE_USER,
                "Firebase user changed during refresh"
            )
        }

        return try {
            val tokenResult = firebaseUser.getIdToken(forceRefresh).await()
            val token = tokenResult.token
            if (token.isNullOrEmpty()) {
                IdTokenResult.Failure(
                    IdTokenFailureReason.FETCH_FAILED,
                    "Firebase returned an empty token"
                )
            } else {
                cachedToken = CachedToken(
                    uid = expectedUid,
                    token = token,
                    expiresAtMillis = IdTokenRefreshPolicy.expiresAtMillis(tokenResult.expirationTimestamp)
                )
                IdTokenResult.Success(token)
            }
        } catch (e: FirebaseAuthException) {
            LogUtils.warnInfo("FirebaseIdToken", "getIdToken failed: code=${e.errorCode}")
            IdTokenResult.Failure(
                reason = if (e.errorCode in invalidSessionErrorCodes) {
                    IdTokenFailureReason.INVALID_SESSION
                } else {
                    IdTokenFailureReason.FETCH_FAILED
                },
                message = e.errorCode
            )
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that the generic Exception handler below does not turn
            // it into a FETCH_FAILED result.
            throw e
        } catch (e: Exception) {
            LogUtils.warnInfo("FirebaseIdToken", "getIdToken failed: ${e.javaClass.simpleName}")
            IdTokenResult.Failure(IdTokenFailureReason.FETCH_FAILED, e.javaClass.simpleName)
        }
    }
}
