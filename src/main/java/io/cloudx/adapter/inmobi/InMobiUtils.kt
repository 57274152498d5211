/*
 * Reads InMobi settings from server-extras Bundle keys, builds the extras map attached to each ad
 * request, and turns InMobi request status codes into CloudX errors. getInMobiExtras reads the
 * partner name that Initializer stored, so its output depends on initialization having run.
 */
package io.cloudx.adapter.inmobi

import android.os.Bundle

import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiAdRequestStatus.StatusCode

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError

internal fun Bundle.getInMobiPlacementIds(): List<String>? =
    getStringArray("placementIds")?.toList()

internal fun Bundle.getInMobiPlacementId(): Long? =
    getString("placement_id")?.toLongOrNull()

internal fun Bundle.getInMobiAccountId(): String? = getString("accountId")

internal fun Bundle.getInMobiPartnerName(): String? = getString("tp")

internal fun getInMobiExtras(sdkVersion: String) =
    buildMap {
        // An empty or null partner name is left out, so with "p1" the map is {tp=p1,
        // tp-ver=sdkVersion}, and with null it holds only tp-ver.
        Initializer.partnerName?.let { if (it.isNotEmpty()) put("tp", it) }
        put("tp-ver", sdkVersion)
    }

internal fun InMobiAdRequestStatus.convertToCloudXError(): CloudXError {
    val cloudXErrorCode = when (statusCode) {
        // This conversion is used only on failure paths, so NO_ERROR arriving here is treated as
        // an internal error.
        StatusCode.NO_ERROR -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR
        
        StatusCode.NETWORK_UNREACHABLE -> CloudXErrorCode.ADAPTER_NO_CONNECTION
        
        StatusCode.NO_FILL -> CloudXErrorCode.ADAPTER_NO_FILL
        
        StatusCode.REQUEST_INVALID -> CloudXErrorCode.ADAPTER_BAD_REQUEST
        
        StatusCode.REQUEST_TIMED_OUT -> CloudXErrorCode.ADAPTER_TIMEOUT
        
        StatusCode.INTERNAL_ERROR,
        StatusCode.GDPR_COMPLIANCE_ENFORCED,
        StatusCode.GET_SIGNALS_CALLED_WHILE_LOADING,
        StatusCode.CALLED_FROM_WRONG_THREAD,
        StatusCode.LOW_MEMORY,
        StatusCode.MISSING_REQUIRED_DEPENDENCIES,
        StatusCode.INVALID_RESPONSE_IN_LOAD -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR
        
        StatusCode.AD_ACTIVE,
        StatusCode.EARLY_REFRESH_REQUEST,
        StatusCode.REPETITIVE_LOAD,
        StatusCode.LOAD_WITH_RESPONSE_CALLED_WHILE_LOADING,
        StatusCode.REQUEST_PENDING -> CloudXErrorCode.ADAPTER_INVALID_LOAD_STATE
        
        StatusCode.SERVER_ERROR -> CloudXErrorCode.ADAPTER_SERVER_ERROR
        
        StatusCode.AD_NO_LONGER_AVAILABLE,
        -> CloudXErrorCode.ADAPTER_AD_EXPIRED
        
        StatusCode.MONETIZATION_DISABLED,
        StatusCode.CONFIGURATION_ERROR -> CloudXErrorCode.ADAPTER_INVALID_CONFIGURATION
        
        // Unknown or unhandled status codes
        else -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR
    }

    // The message keeps the raw InMobi code name and text, for example "[InMobi] code=NO_FILL,
    // message=...".
    return cloudXErrorCode.toCloudXError("[InMobi] code=$statusCode, message=$message")
}
