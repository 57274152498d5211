package io.cloudx.sdk.internal.renderer

import android.content.Context
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener

/*
* CloudXRendererRewardedFactory - Factory for creating rewarded interstitial WebView adapters
* 
* Purpose:
* Creates the adapter implementation matching the creative type.
* Only the HTML creative type is supported.
*/
object CloudXRendererRewardedFactory {
    
    /**
     * This must stay in step with the sdkVersion literal in the banner and interstitial factories.
     */
    val sdkVersion: String = "3.2.0"
    
    /**
     * Creates a rewarded interstitial adapter based on the creative type.
     * 
     * @param context Android context
     * @param adm Ad markup/content
     * @param reward Reward information
     * @param listener Adapter listener
     * @param creativeType The type of creative (HTML, MRAID, VAST)
     * @return CloudXRewardedAdapter instance
     * @throws IllegalStateException if creativeType is MRAID or VAST (not yet supported)
     */
    fun create(
        context: Context,
        adm: String,
        reward: CloudXReward,
        listener: CloudXRewardedAdapterListener,
        creativeType: CreativeType
    ): CloudXRewardedAdapter {
        // logger is the package-level instance from CloudXRendererFactoriesKt.
        logger.d("Creating rewarded adapter with creativeType=$creativeType")
        
        return when (creativeType) {
            // reward is only passed into the HTML adapter, since the other creative types throw.
            CreativeType.HTML -> StaticBidRewarded(context, adm, reward, listener)
            CreativeType.MRAID -> throw IllegalStateException("MRAID not yet supported")
            CreativeType.VAST -> throw IllegalStateException("VAST not yet supported")
        }
    }
}
