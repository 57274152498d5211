package io.cloudx.sdk.internal.renderer

import android.content.Context
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterListener

/*
* CloudXRendererAdViewFactory - Factory for creating banner/MREC WebView adapters
* 
* Purpose:
* Creates the adapter implementation matching the creative type.
* Only the HTML creative type is supported.
*/
object CloudXRendererAdViewFactory {
    
    /**
     * The same literal appears in all three renderer factories, so they must be changed together.
     */
    val sdkVersion: String = "3.2.0"
    
    /**
     * Creates a banner/MREC adapter based on the creative type.
     * 
     * @param context Android context
     * @param adm Ad markup/content
     * @param listener Adapter listener
     * @param creativeType The type of creative (HTML, MRAID, VAST)
     * @return CloudXAdViewAdapter instance
     * @throws IllegalStateException if creativeType is MRAID or VAST (not yet supported)
     */
    fun create(
        context: Context,
        adm: String,
        listener: CloudXAdViewAdapterListener,
        creativeType: CreativeType
    ): CloudXAdViewAdapter {
        // logger is the package-level instance from CloudXRendererFactoriesKt.
        logger.d("Creating banner adapter with creativeType=$creativeType")
        
        // This is an exhaustive when with no else, so a new CreativeType value will not compile
        // until it is handled here.
        return when (creativeType) {
            CreativeType.HTML -> StaticBidBanner(context, adm, listener)
            CreativeType.MRAID -> throw IllegalStateException("MRAID not yet supported")
            CreativeType.VAST -> throw IllegalStateException("VAST not yet supported")
        }
    }
}
