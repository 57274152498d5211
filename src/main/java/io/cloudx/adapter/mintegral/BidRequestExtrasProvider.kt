package io.cloudx.adapter.mintegral

import androidx.annotation.Keep
import com.mbridge.msdk.mbbid.out.BidManager
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.adapter.CloudXAdapterBidExtrasParams
import io.cloudx.sdk.adapter.CloudXAdapterBidRequestExtrasProvider
import io.cloudx.sdk.adapter.CloudXAdapterThreadRequirement
import io.cloudx.sdk.toCloudXError

/**
 * Provides Mintegral bid token extras for programmatic advertising.
 *
 * This provider collects the Mintegral buyer UID (bid token) required for
 * server-side bidding and returns it to CloudX as the "bid_token" extra.
 *
 * Error handling:
 * - Fails the provision if SDK is not initialized
 * - Fails the provision if bid token is empty or null
 * - Fails the provision if any exception occurs during token retrieval
 *
 * Extras are provided on the main thread.
 */
@Keep
internal object BidRequestExtrasProvider : CloudXAdapterBidRequestExtrasProvider {

    /**
     * provideExtras must run on the main thread; getBuyerUid is called inline with no thread
     * switch.
     */
    override val extrasThreadRequirement = CloudXAdapterThreadRequirement.MAIN

    override fun provideExtras(params: CloudXAdapterBidExtrasParams) {
        val logger = params.logger
        val context = params.context

        // Check if Mintegral SDK is initialized
        if (!isMintegralSdkInitialized()) {
            // Without an initialized SDK no token can be fetched, so provision fails at once.
            logger.e("Mintegral SDK not initialized, cannot get bid token")
            params.listener.onExtrasProvisionFailed(
                CloudXErrorCode.ADAPTER_NOT_INITIALIZED.toCloudXError("Mintegral SDK not initialized")
            )
            return
        }

        logger.d("Requesting Mintegral buyer UID")

        // Any exception here, including one thrown by a listener callback inside the try, is
        // reported as ADAPTER_INTERNAL_ERROR.
        try {
            // Get buyer UID from Mintegral SDK (synchronous call)
            val buyerUid = BidManager.getBuyerUid(context.applicationContext)

            // Null and empty UIDs are treated alike and fail, so an empty bid_token is never sent.
            if (!buyerUid.isNullOrEmpty()) {
                logger.d("Bid token collected successfully")
                // The token is sent under the single key bid_token; no other extras are added.
                params.listener.onExtrasProvided(
                    mapOf("bid_token" to buyerUid)
                )
            } else {
                // Buyer UID is null or empty
                logger.w("Mintegral bid token is null or empty")
                params.listener.onExtrasProvisionFailed(
                    CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError("Mintegral bid token is null or empty")
                )
            }
        } catch (e: Exception) {
            // Unexpected exception during token retrieval
            logger.e("Failed to get Mintegral buyer UID", e)
            params.listener.onExtrasProvisionFailed(
                CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError("Failed to get Mintegral buyer UID", e)
            )
        }
    }
}
