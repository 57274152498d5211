package io.cloudx.sdk.internal.tracker.crash

import android.content.Context
import android.content.SharedPreferences
import io.cloudx.sdk.internal.tracker.EventTracker
import io.cloudx.sdk.internal.tracker.EventType
import io.cloudx.sdk.internal.tracker.PayloadBuilder
import io.cloudx.sdk.internal.tracker.XorEncryption
import io.cloudx.sdk.internal.util.randomUUID

/**
 * Tracks SDK crashes using SharedPreferences as persistent storage.
 *
 * A crash is cached as a pending payload and sent later via [sendPendingCrash].
 */
internal class CrashTracker(
    private val accountId: String,
    private val eventTracker: EventTracker,
    private val payloadBuilder: PayloadBuilder,
    private val prefs: SharedPreferences,
) {
    /**
     * 1. Write exception message + stacktrace to SharedPreferences
     * 2. Ensure data reaches disk (commit)
     * 3. Later: encrypt and send crash event to backend
     */
    fun cacheCrash(errorMessage: String, stackTrace: String) {
        // Only one crash is kept. A later call replaces any crash still pending under the same
        // key, and each payload gets its own UUID.
        val crashUUID = randomUUID()
        // 1) Build payload JSON
        val payload = payloadBuilder.buildCrashPayload(crashUUID, errorMessage, stackTrace)
        // 2) Mark it as pending and commit synchronously
        prefs.edit()
            .putString(KEY_PENDING_CRASH, payload)
            .commit()
    }

    /**
     * 1. Read pending crash from SharedPreferences
     * 2. Remove it from SharedPreferences
     * 3. Encrypt with existing event XOR scheme
     * 4. Send using EventTracker with EventType.SDK_CRASH
     */
    fun sendPendingCrash() {
        // Returns when nothing is pending. The key is cleared before sending so the same crash is
        // never sent twice, even if the send does not finish.
        val payload = prefs.getString(KEY_PENDING_CRASH, null) ?: return

        // 1) Clear key before sending
        prefs.edit().remove(KEY_PENDING_CRASH).apply()

        // 2) Derive campaign/XOR secret from accountId
        val campaignId: String =
            XorEncryption.generateCampaignIdBase64(accountId)
        // Both values depend only on accountId, so every crash from one account uses the same
        // campaign id and key.
        val secret: ByteArray =
            XorEncryption.generateXorSecret(accountId)

        // 3) Encrypt and send
        val encrypted = XorEncryption.encrypt(payload, secret)
        eventTracker.trackEventAsync(encrypted, campaignId, EventType.SDK_CRASH)
    }

    companion object {
        private const val PREFS_NAME = "cloudx_crash_store"
        /**
         * Renaming this key leaves crashes stored under the old name unread.
         */
        private const val KEY_PENDING_CRASH = "pending_crash_v2"

        fun create(
            context: Context,
            accountId: String,
            eventTracker: EventTracker,
            payloadBuilder: PayloadBuilder,
        ): CrashTracker {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            return CrashTracker(accountId, eventTracker, payloadBuilder, prefs)
        }
    }
}
