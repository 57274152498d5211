/*
 * Supplies the Unity Ads bid token that CloudX attaches to a bid request. provideExtras refuses to
 * run until the Unity SDK is initialized, maps the CloudX ad format to a Unity format, and
 * requests a token asynchronously. handleBidToken then reports the result to the params listener
 * as either a one-entry extras map or an internal error.
 */
package io.cloudx.adapter.unityads

import androidx.annotation.Keep

import com.unity3d.ads.MediationInfo
import com.unity3d.ads.TokenConfiguration
import com.unity3d.ads.UnityAds

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterBidExtrasParams
import io.cloudx.sdk.adapter.CloudXAdapterBidRequestExtrasProvider
import io.cloudx.sdk.toCloudXError

@Keep
object BidRequestExtrasProvider : CloudXAdapterBidRequestExtrasProvider {

    /**
     * Rebuilt on each access from the params' SDK version; the same mediation name and adapter
     * version string appear in Initializer and the banner adapter.
     */
    private val CloudXAdapterBidExtrasParams.mediationInfo: MediationInfo
        get() = MediationInfo("cloudx", sdkVersion, "3.2.0")

    private fun handleBidToken(
        logger: CloudXLogger,
        params: CloudXAdapterBidExtrasParams,
        token: String?,
    ) {
        if (token != null) {
            logger.d("Bid token collected successfully")
            params.listener.onExtrasProvided(mapOf("bid_token" to token))
        } else {
            logger.e("Bid token is null")
            params.listener.onExtrasProvisionFailed(
                toCloudXError(
                    CloudXErrorCode.ADAPTER_INTERNAL_ERROR,
                    "Unity bid token is null",
                )
            )
        }
    }

    override fun provideExtras(params: CloudXAdapterBidExtrasParams) {
        val logger = params.logger
        val format = params.adFormat

        if (!UnityAds.isInitialized()) {
            logger.w("Unity Ads not initialized, cannot provide bid token")
            params.listener.onExtrasProvisionFailed(
                toCloudXError(
                    CloudXErrorCode.ADAPTER_NOT_INITIALIZED,
                    "Unity Ads not initialized"
                )
            )
            return
        }

        val unityFormat = format.toUnityAdFormat()
        val configuration = TokenConfiguration.Builder(unityFormat)
            .withMediationInfo(params.mediationInfo)
            .build()

        logger.d("Requesting Unity Ads bid token for format: ${format.name}")

        // The callback runs later, so the listener hears nothing until the SDK answers; a null
        // token becomes a failure rather than an empty map.
        UnityAds.getToken(configuration) { token: String? ->
            handleBidToken(logger, params, token)
        }
    }
}
