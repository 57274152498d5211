/*
 * Reads the Unity Ads game and placement ids from a network's server extras Bundle and builds
 * CloudX errors, either from a given code and message or by mapping a Unity error code. Every
 * message starts with "[Unity Ads]".
 */
package io.cloudx.adapter.unityads

import android.os.Bundle
import com.unity3d.ads.UnityAdsError
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError as codeToCloudXError

/**
 * Null when the extras hold no "game_id" string.
 */
internal fun Bundle.getUnityAdsGameId(): String? = getString("game_id")

internal fun Bundle.getUnityAdsPlacementId(): String? = getString("placement_id")

/**
 * Java-callable form of the Bundle extension above; it returns the same value.
 */
@JvmName("placementIdOf")
internal fun getUnityAdsPlacementId(serverExtras: Bundle): String? = serverExtras.getUnityAdsPlacementId()

/**
 * A null message becomes the text "null" in the error, because Kotlin string templates print null
 * that way.
 */
internal fun toCloudXError(code: CloudXErrorCode, message: String?): CloudXError = code.codeToCloudXError("[Unity Ads] $message")

/** Unity load/show errors are reported as adapter errors carrying Unity's code and message. */
internal fun UnityAdsError.toCloudXError(): CloudXError = when (code) {
    "NOT_INITIALIZED" -> CloudXErrorCode.ADAPTER_NOT_INITIALIZED
    "NO_FILL" -> CloudXErrorCode.NO_FILL
    "INVALID_ARGUMENT" -> CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS
    else -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR
}.codeToCloudXError("[Unity Ads] $code: $message")
