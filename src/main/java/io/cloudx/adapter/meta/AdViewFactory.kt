/*
 * Builds a Meta banner adapter for the CloudX SDK from the ad view parameters, passing the
 * requested ad view size through so the adapter can choose the Meta banner format.
 */
package io.cloudx.adapter.meta

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterFactory
import io.cloudx.sdk.adapter.CloudXAdViewAdapterParams

@Keep
object AdViewFactory : CloudXAdViewAdapterFactory {
    override fun create(params: CloudXAdViewAdapterParams): CloudXAdViewAdapter {
        return MetaAdViewAdapter(
            context = params.context,
            serverExtras = params.serverExtras,
            adm = params.adm,
            adViewSize = params.adViewSize,
            listener = params.listener,
            logger = params.logger
        )
    }
}
