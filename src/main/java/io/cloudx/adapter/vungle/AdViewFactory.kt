/*
 * Builds a VungleAdViewAdapter for each banner or MREC request. It copies the context, server
 * extras, bid markup, requested size, listener and logger straight from the CloudX params.
 */
package io.cloudx.adapter.vungle

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterFactory
import io.cloudx.sdk.adapter.CloudXAdViewAdapterParams

@Keep
object AdViewFactory : CloudXAdViewAdapterFactory {
    override fun create(params: CloudXAdViewAdapterParams): CloudXAdViewAdapter {
        return VungleAdViewAdapter(
            params.context,
            params.serverExtras,
            params.adm,
            params.adViewSize,
            params.listener,
            params.logger
        )
    }
}
