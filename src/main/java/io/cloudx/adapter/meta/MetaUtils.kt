package io.cloudx.adapter.meta

import android.os.Bundle
import com.facebook.ads.AdError
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError as codeToCloudXError

internal fun getMetaPlacementId(serverExtras: Bundle): String? = serverExtras.getString("placement_id")

/** A Meta error as an adapter error; no fill keeps its own code, a missing error is internal. */
internal fun AdError?.toCloudXError(): CloudXError = when (this?.errorCode) {
    null -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR.codeToCloudXError("[Meta] Unknown error")
    AdError.NO_FILL_ERROR_CODE -> CloudXErrorCode.ADAPTER_NO_FILL.codeToCloudXError("[Meta] $errorMessage")
    else -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR.codeToCloudXError("[Meta] $errorMessage ($errorCode)")
}

@JvmName("adErrorToCloudXError")
internal fun toCloudXError(adError: AdError?): CloudXError = adError.toCloudXError()
