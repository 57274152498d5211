package io.cloudx.sdk.adapter

import androidx.annotation.RestrictTo
import org.json.JSONException

/**
 * Handles updating privacy settings. The privacy settings are provided to the adapter
 * in this callback.
 *
 * @throws JSONException if there is a failure forwarding the privacy settings to an adapter SDK.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface CloudXAdapterPrivacyHandler {
    @Throws(JSONException::class)
    fun updatePrivacySettings(params: CloudXAdapterPrivacyParams)
}
