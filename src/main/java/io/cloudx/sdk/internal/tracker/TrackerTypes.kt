package io.cloudx.sdk.internal.tracker

import android.util.Base64
import io.cloudx.sdk.internal.AdType

/** Tracking events: [code] is the eventName query value, [pathSegment] the endpoint path. */
internal enum class EventType(val code: String, val pathSegment: String) {
    BID_REQUEST("bidreq", "bidreq"),
    IMPRESSION("sdkimp", "sdkimp"),
    CLICK("click", "click"),
    SDK_INIT("sdkinit", "sdkinit"),
    SDK_ERROR("sdkerror", "sdkerror"),
    SDK_METRICS("sdkmetrics", "sdkmetrics"),
    SDK_CRASH("sdkcrash", "sdkcrash"),
}

/** Ad counts and session age sent with each bid request. */
data class SessionMetrics(
    val totalImpressions: Int,
    val bannerImpressions: Int,
    val mrecImpressions: Int,
    val interImpressions: Int,
    val rewardedImpressions: Int,
    val nativeImpressions: Int,
    val timeFromSessionStart: Float,
) {
    val durationSeconds: Long get() = timeFromSessionStart.toLong()
}

/**
 * Obfuscation of tracking payloads: the payload bytes are XOR-ed with a key derived from the
 * account id and sent as Base64; the campaign id is the Base64 of the account id.
 */
internal object XorEncryption {

    fun generateXorSecret(accountId: String): ByteArray {
        val hash = java.security.MessageDigest.getInstance("SHA-256").digest(accountId.toByteArray())
        return hash.copyOf(16)
    }

    fun generateCampaignIdBase64(accountId: String): String =
        Base64.encodeToString(accountId.toByteArray(), Base64.NO_WRAP)

    fun encrypt(payload: String, secret: ByteArray): String {
        val bytes = payload.toByteArray()
        val out = ByteArray(bytes.size) { i -> (bytes[i].toInt() xor secret[i % secret.size].toInt()).toByte() }
        return Base64.encodeToString(out, Base64.NO_WRAP)
    }
}
