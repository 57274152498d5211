/*
 * Builds a new MintegralAdViewAdapter on each create call, passing the context, server extras,
 * adm, ad view size, listener and logger from the CloudX params through unchanged.
 */
package io.cloudx.adapter.mintegral

import androidx.annotation.Keep
import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterFactory
import io.cloudx.sdk.adapter.CloudXAdViewAdapterParams

@Keep
internal object AdViewFactory : CloudXAdViewAdapterFactory {
    override fun create(params: CloudXAdViewAdapterParams): CloudXAdViewAdapter {
        return MintegralAdViewAdapter(
            context = params.context,
            serverExtras = params.serverExtras,
            adm = params.adm,
            adViewSize = params.adViewSize,
            listener = params.listener,
            logger = params.logger
        )
    }
}
