package io.cloudx.sdk.adapter

import androidx.annotation.RestrictTo

/**
 * Implementations provide extras for bid requests for a given ad format.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface CloudXAdapterBidRequestExtrasProvider {
    /**
     * Provide extras value used in the bid request.
     *
     * If extras are successfully retrieved, an implementation must invoke
     * [CloudXAdapterBidExtrasListener.onExtrasProvided]
     * with a mapping of keys to string values. Otherwise
     * [CloudXAdapterBidExtrasListener.onExtrasProvisionFailed]
     * should be invoked with the appropriate error.
     *
     * @param params information relevant to the extras request.
     */
    fun provideExtras(params: CloudXAdapterBidExtrasParams)

    /**
     * Returns adapter's bidder specific parameters
     */
    fun provideBidderParams(): Map<String, Any>? = null

    /**
     * Thread requirement for [provideExtras] method invocation.
     * By default, `any thread` is expected.
     */
    val extrasThreadRequirement: CloudXAdapterThreadRequirement
        get() = CloudXAdapterThreadRequirement.ANY
}
