package io.cloudx.sdk.adapter

import androidx.annotation.RestrictTo
import io.cloudx.sdk.CloudXAdFormat

/**
 * Parameters passed to the adapter when extras for a bid request are requested.
 *
 * @see CloudXAdapterBidRequestExtrasProvider
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface CloudXAdapterBidExtrasParams : CloudXAdapterParams {

    /**
     * Returns the CloudX ad format being loaded by the client.
     */
    val adFormat: CloudXAdFormat

    /**
     * Returns the listener for bid request information.
     *
     * @see CloudXAdapterBidExtrasListener
     */
    val listener: CloudXAdapterBidExtrasListener
}
