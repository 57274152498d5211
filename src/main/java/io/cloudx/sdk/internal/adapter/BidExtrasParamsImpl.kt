package io.cloudx.sdk.internal.adapter

import android.content.Context
import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterBidExtrasListener
import io.cloudx.sdk.adapter.CloudXAdapterBidExtrasParams

/**
 * Internal implementation of bid-extras parameters for CloudX SDK.
 * Provides context and callback information for fetching bid additional parameters.
 */
internal class BidExtrasParamsImpl(
    override val context: Context,
    override val adFormat: CloudXAdFormat,
    override val listener: CloudXAdapterBidExtrasListener,
    override val logger: CloudXLogger
) : CloudXAdapterBidExtrasParams {
    /**
     * Unlike the ad-format params, this carries no ad unit id, markup or extras. Adapters only get
     * the context, format and listener.
     */
    override val sdkVersion: String = io.cloudx.sdk.internal.adapter.sdkVersion
    override val sdkVersionCode: Int = io.cloudx.sdk.internal.adapter.sdkVersionCode
}
