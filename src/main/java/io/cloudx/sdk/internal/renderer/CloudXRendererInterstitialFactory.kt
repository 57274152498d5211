package io.cloudx.sdk.internal.renderer

import android.content.Context
import io.cloudx.sdk.adapter.CloudXInterstitialAdapter
import io.cloudx.sdk.adapter.CloudXInterstitialAdapterListener

/*
* CloudXRendererInterstitialFactory - Factory for creating interstitial WebView adapters
* 
* Purpose:
* Creates the adapter implementation matching the creative type.
* Only the HTML creative type is supported.
*/
object CloudXRendererInterstitialFactory {
    
    /**
     * This must stay in step with the sdkVersion literal in the banner and rewarded factories.
     */
    val sdkVersion: String = "3.2.0"
    
    /**
     * Creates an interstitial adapter based on the creative type.
     * 
     * @param context Android context
     * @param adm Ad markup/content
     * @param listener Adapter listener
     * @param creativeType The type of creative (HTML, MRAID, VAST)
     * @return CloudXInterstitialAdapter instance
     * @throws IllegalStateException if creativeType is MRAID or VAST (not yet supported)
     */
    fun create(
        context: Context,
        adm: String,
        listener: CloudXInterstitialAdapterListener,
        creativeType: CreativeType
    ): CloudXInterstitialAdapter {
        // logger is the package-level instance from CloudXRendererFactoriesKt.
        logger.d("Creating interstitial adapter with creativeType=$creativeType")
        
        // This is an exhaustive when with no else. MRAID and VAST throw instead of returning, so
        // callers must handle IllegalStateException.
        return when (creativeType) {
            CreativeType.HTML -> StaticBidInterstitial(context, adm, listener)
            CreativeType.MRAID -> throw IllegalStateException("MRAID not yet supported")
            CreativeType.VAST -> throw IllegalStateException("VAST not yet supported")
        }
    }
}
