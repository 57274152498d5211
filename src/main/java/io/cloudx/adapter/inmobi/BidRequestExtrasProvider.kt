/*
 * Supplies the InMobi bid token that CloudX adds to a bid request. provideExtras first checks that
 * the InMobi SDK is initialized. It then asks the SDK for a token built with the partner extras
 * for sdkVersion. It reports one result to the listener: either a failure or a one-entry map.
 */
package io.cloudx.adapter.inmobi

import androidx.annotation.Keep

import com.inmobi.sdk.InMobiSdk

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.adapter.CloudXAdapterBidExtrasParams
import io.cloudx.sdk.adapter.CloudXAdapterBidRequestExtrasProvider
import io.cloudx.sdk.adapter.CloudXAdapterThreadRequirement
import io.cloudx.sdk.toCloudXError

@Keep
object BidRequestExtrasProvider : CloudXAdapterBidRequestExtrasProvider {
    /**
     * Tells the CloudX SDK that provideExtras must be called on the main thread.
     */
    override val extrasThreadRequirement: CloudXAdapterThreadRequirement =
        CloudXAdapterThreadRequirement.MAIN

    override fun provideBidderParams(): Map<String, Any>? {
        // Using default implementation
        return super.provideBidderParams()
    }

    /**
     * Each path makes exactly one listener call, and the failure paths return right after it, so
     * the caller gets a single callback.
     */
    override fun provideExtras(params: CloudXAdapterBidExtrasParams) {
        val logger = params.logger

        // Check if InMobi SDK is properly initialized
        if (!InMobiSdk.isSDKInitialized()) {
            logger.e("InMobi SDK not initialized, cannot get bid token")
            params.listener.onExtrasProvisionFailed(
                CloudXErrorCode.ADAPTER_NOT_INITIALIZED
                    .toCloudXError("InMobi SDK not initialized")
            )
            return
        }

        // Create partner extras using the sdkVersion
        val partnerExtras = getInMobiExtras(params.sdkVersion)

        logger.d("Requesting InMobi token with partner extras: $partnerExtras")

        // Get bid token from InMobi SDK
        val bidToken = InMobiSdk.getToken(partnerExtras, null)

        // A null token and an empty token both count as failures; only a non-empty string reaches
        // the map.
        if (bidToken.isNullOrEmpty()) {
            logger.w("InMobi bid token is null or empty")
            params.listener.onExtrasProvisionFailed(
                CloudXErrorCode.ADAPTER_INTERNAL_ERROR
                    .toCloudXError("InMobi bid token is null or empty")
            )
            return
        }

        logger.d("Bid token collected successfully")

        // Create the map with the bid token using key "bid_token"
        val extras = mapOf("bid_token" to bidToken)

        params.listener.onExtrasProvided(extras)
    }
}
