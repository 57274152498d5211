/*
 * Supplies the Meta bidder token, plus an optional test ad type prefix, as extras for CloudX bid
 * requests. provideExtras fetches the token, adds the prefix when one resolves, and reports either
 * the extras map or a failure through the listener.
 */
package io.cloudx.adapter.meta

import androidx.annotation.Keep
import com.facebook.ads.AdSettings
import com.facebook.ads.BidderTokenProvider
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.adapter.CloudXAdapterBidExtrasParams
import io.cloudx.sdk.adapter.CloudXAdapterBidRequestExtrasProvider
import io.cloudx.sdk.adapter.CloudXAdapterThreadRequirement
import io.cloudx.sdk.toCloudXError

@Keep
object BidRequestExtrasProvider : CloudXAdapterBidRequestExtrasProvider {

    /**
     * Asks the SDK to call provideExtras off the main thread.
     */
    override val extrasThreadRequirement: CloudXAdapterThreadRequirement =
        CloudXAdapterThreadRequirement.BACKGROUND

    /**
     * Resolves the configured [AdSettings.getTestAdType] to a string prefix that is
     * forwarded in the bid request extras.
     *
     * Returns `null` when the test ad type is unset, is the default, is blank,
     * or cannot be read.
     */
    private fun resolveTestAdTypePrefix(): String? {
        // Any exception while reading the Meta test setting is swallowed and yields null, so a
        // problem there never stops the bidder token from being sent.
        return try {
            val type = AdSettings.getTestAdType() ?: return null
            testAdTypeToPrefix(type)
        } catch (e: Exception) {
            null
        }
    }

    private fun testAdTypeToPrefix(type: AdSettings.TestAdType): String? {
        // DEFAULT means no test type was chosen, so no prefix is added; a null or blank
        // adTypeString is dropped as well.
        if (type == AdSettings.TestAdType.DEFAULT) return null
        return type.adTypeString?.takeIf { it.isNotBlank() }
    }

    override fun provideBidderParams(): Map<String, Any>? {
        return super.provideBidderParams()
    }

    override fun provideExtras(params: CloudXAdapterBidExtrasParams) {
        val logger = params.logger
        val context = params.context

        logger.d("Requesting Meta bidder token")

        // A null token is the only failure path here; it is reported as an adapter internal error
        // instead of sending extras without a token.
        val token: String? = BidderTokenProvider.getBidderToken(context)
        if (token != null) {
            val map = mutableMapOf<String, String>("bidder_token" to token)
            resolveTestAdTypePrefix()?.let { prefix ->
                map["test_ad_type_prefix"] = prefix
                logger.d("Including test_ad_type_prefix: $prefix")
            }
            logger.d("Bidder token collected successfully")
            // toMap hands the listener a read-only copy, so later changes to the local map cannot
            // reach it.
            params.listener.onExtrasProvided(map.toMap())
        } else {
            logger.w("Meta bidder token is null")
            params.listener.onExtrasProvisionFailed(
                CloudXErrorCode.ADAPTER_INTERNAL_ERROR.toCloudXError(
                    "Meta bidder token is null"
                )
            )
        }
    }
}
