/*
 * Fetches a bidding token from the Vungle SDK and passes it to the CloudX bid request as extras.
 * provideExtras returns before the token is ready. The outcome reaches params.listener later from
 * the SDK callback, either as a one-entry map keyed bid_token or as an adapter internal error.
 */
package io.cloudx.adapter.vungle

import androidx.annotation.Keep
import com.vungle.ads.BidTokenCallback
import com.vungle.ads.VungleAds
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError
import io.cloudx.sdk.adapter.CloudXAdapterBidExtrasParams
import io.cloudx.sdk.adapter.CloudXAdapterBidRequestExtrasProvider

@Keep
object BidRequestExtrasProvider : CloudXAdapterBidRequestExtrasProvider {
    override fun provideExtras(params: CloudXAdapterBidExtrasParams) {
        val logger = params.logger
        val context = params.context

        logger.d("Requesting Vungle bid token")

        VungleAds.getBiddingToken(context, object : BidTokenCallback {
            override fun onBidTokenCollected(bidToken: String) {
                logger.d("Bid token collected successfully")
                params.listener.onExtrasProvided(mapOf("bid_token" to bidToken))
            }

            override fun onBidTokenError(errorMessage: String) {
                logger.e("Bid token collection failed: $errorMessage")
                // The SDK's message is kept in the CloudX error so the cause of the failure stays
                // visible.
                params.listener.onExtrasProvisionFailed(
                    CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError(
                        "Vungle bid token error: $errorMessage"
                    )
                )
            }
        })
    }
}
