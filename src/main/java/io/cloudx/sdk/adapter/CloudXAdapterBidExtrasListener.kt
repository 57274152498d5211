package io.cloudx.sdk.adapter

import androidx.annotation.RestrictTo
import io.cloudx.sdk.CloudXError

/**
 * Receives the extra data provided for a bid request.
 *
 * @see CloudXAdapterBidRequestExtrasProvider
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface CloudXAdapterBidExtrasListener {

    /**
     * Notifies CloudX that extras have been provided. [extras] is the mapping of keys to
     * string values.
     */
    fun onExtrasProvided(extras: Map<String, String>)

    /**
     * Notifies CloudX that a failure has occurred and extras are unable to be provided.
     */
    fun onExtrasProvisionFailed(error: CloudXError)
}
