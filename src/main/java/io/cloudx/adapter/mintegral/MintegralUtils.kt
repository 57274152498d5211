/*
 * Reads Mintegral settings from the server-extras Bundle by fixed keys and turns Mintegral's
 * free-text error messages into CloudX errors. The rewarded adapter uses the placement and unit
 * getters and the error mapping. isMintegralSdkInitialized gates load.
 */
package io.cloudx.adapter.mintegral

import android.os.Bundle
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError

internal fun Bundle.getMintegralAppKey(): String? {
    return getString("appKey")
}

internal fun Bundle.getMintegralAppId(): String? {
    return getString("appID")
}

/**
 * Bundle.getString returns null when the key is missing, so callers must check for null or empty.
 */
internal fun Bundle.getMintegralPlacementId(): String? {
    return getString("placement_id")
}

internal fun Bundle.getMintegralAdUnitId(): String? {
    return getString("ad_unit_id")
}

/**
 * Maps Mintegral error messages to CloudX error codes.
 */
internal fun String?.toMintegralError(): CloudXError {
    // A null message becomes this default text. The default matches no branch, so it ends as
    // ADAPTER_INTERNAL_ERROR.
    val errorMessage = this ?: "Unknown Mintegral error"
    
    // Branches are tested in order and the first match wins. contains is case-sensitive, while the
    // equals checks other than "init error" ignore case. For example, "Load Timeout" maps to
    // ADAPTER_TIMEOUT, but "LOAD NO AD" falls through to ADAPTER_INTERNAL_ERROR.
    val errorCode = when {
        // SDK initialization errors
        errorMessage == "init error" || errorMessage.contains("EXCEPTION_IV_RECALLNET_INVALIDATE") -> 
            CloudXErrorCode.ADAPTER_NOT_INITIALIZED

        // No fill errors
        errorMessage.contains("no ads available can show") ||
        errorMessage.contains("no ads available") ||
        errorMessage.contains("no server ads available") ||
        errorMessage.contains("no ads source") ||
        errorMessage.contains("load no ad") ||
        errorMessage.contains("EXCEPTION_RETURN_EMPTY") -> 
            CloudXErrorCode.ADAPTER_NO_FILL

        // Network issues
        errorMessage.equals("network exception", ignoreCase = true) ||
        errorMessage.contains("Network error,I/O exception") -> 
            CloudXErrorCode.ADAPTER_NO_CONNECTION

        // Bad request
        errorMessage.equals("request parameter is null", ignoreCase = true) -> 
            CloudXErrorCode.ADAPTER_BAD_REQUEST

        // Timeouts
        errorMessage.equals("load timeout", ignoreCase = true) || 
        errorMessage.contains("EXCEPTION_TIMEOUT") -> 
            CloudXErrorCode.ADAPTER_TIMEOUT

        // Invalid configuration
        errorMessage.contains("EXCEPTION_SIGN_ERROR") ||
        errorMessage.contains("EXCEPTION_UNIT_NOT_FOUND") ||
        errorMessage.contains("EXCEPTION_UNIT_ID_EMPTY") ||
        errorMessage.contains("EXCEPTION_UNIT_NOT_FOUND_IN_APP") ||
        errorMessage.contains("EXCEPTION_UNIT_ADTYPE_ERROR") ||
        errorMessage.contains("EXCEPTION_APP_ID_EMPTY") ||
        errorMessage.contains("EXCEPTION_APP_NOT_FOUND") ||
        errorMessage.contains("UnitId is null") -> 
            CloudXErrorCode.ADAPTER_INVALID_CONFIGURATION
        
        // Default to internal error for any other Mintegral errors
        else -> CloudXErrorCode.ADAPTER_INTERNAL_ERROR
    }

    // The original message is kept after a "[Mintegral]" prefix, so logs still show the SDK's own
    // text.
    return errorCode.toCloudXError("[Mintegral] $errorMessage")
}

/** Whether [Initializer] has brought the Mintegral SDK up in this process. */
internal fun isMintegralSdkInitialized(): Boolean = Initializer.initialized.get()
