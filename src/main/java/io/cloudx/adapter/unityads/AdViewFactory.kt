/*
 * Builds a Unity Ads banner adapter for the CloudX SDK by copying the server extras, bid markup,
 * requested view size, listener, logger and SDK version out of the adapter params.
 */
package io.cloudx.adapter.unityads

import androidx.annotation.Keep

import io.cloudx.sdk.adapter.CloudXAdViewAdapter
import io.cloudx.sdk.adapter.CloudXAdViewAdapterFactory
import io.cloudx.sdk.adapter.CloudXAdViewAdapterParams

@Keep
object AdViewFactory : CloudXAdViewAdapterFactory {

    override fun create(params: CloudXAdViewAdapterParams): CloudXAdViewAdapter =
        UnityAdsAdViewAdapter(
            serverExtras = params.serverExtras,
            adMarkup = params.adm,
            adViewSize = params.adViewSize,
            listener = params.listener,
            logger = params.logger,
            sdkVersion = params.sdkVersion,
        )
}
