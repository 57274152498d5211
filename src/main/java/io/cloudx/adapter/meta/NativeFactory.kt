/*
 * Creates a Meta native adapter by passing each field of the CloudX native params through
 * unchanged. Unlike the rewarded factory, it also forwards the local extras.
 */
package io.cloudx.adapter.meta

import androidx.annotation.Keep

import io.cloudx.sdk.adapter.CloudXNativeAdAdapter
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterFactory
import io.cloudx.sdk.adapter.CloudXNativeAdapterParams

@Keep
internal object NativeFactory : CloudXNativeAdAdapterFactory {

    override fun create(params: CloudXNativeAdapterParams): CloudXNativeAdAdapter =
        MetaNativeAdapter(
            context = params.context,
            serverExtras = params.serverExtras,
            localExtras = params.localExtras,
            adm = params.adm,
            listener = params.listener,
            logger = params.logger
        )
}
