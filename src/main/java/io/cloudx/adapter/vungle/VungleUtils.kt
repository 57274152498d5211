/*
 * Reads Vungle app and placement ids from server extras and maps a Vungle error to a CloudX error.
 * The message carries Vungle's own text and numeric code.
 */
package io.cloudx.adapter.vungle

import android.os.Bundle
import com.vungle.ads.VungleError
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError

internal fun getVungleAppId(serverExtras: Bundle): String? = serverExtras.getString("app_id")

internal fun getVunglePlacementId(serverExtras: Bundle): String? = serverExtras.getString("placement_id")

/** A Vungle load error (or, with [isPlayError], a play error) as an adapter error. */
internal fun VungleError.convertToCloudXError(isPlayError: Boolean = false): CloudXError = when {
    // Checked first, so an error from a show attempt before initialisation still reads as not
    // initialised.
    code == VungleError.SDK_NOT_INITIALIZED -> CloudXErrorCode.ADAPTER_NOT_INITIALIZED
    // Checked before NO_SERVE, so with isPlayError set even a no-serve becomes a display failure.
    isPlayError -> CloudXErrorCode.ADAPTER_DISPLAY_FAILED
    code == VungleError.NO_SERVE -> CloudXErrorCode.NO_FILL
    else -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR
}.toCloudXError("[Vungle] $errorMessage ($code)")
