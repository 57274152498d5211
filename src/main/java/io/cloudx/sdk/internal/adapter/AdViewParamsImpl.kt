package io.cloudx.sdk.internal.adapter

import android.content.Context
import android.os.Bundle
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdViewAdapterListener
import io.cloudx.sdk.adapter.CloudXAdViewAdapterParams
import io.cloudx.sdk.adapter.CloudXAdViewSize

/**
 * Internal implementation of AdView parameters for CloudX SDK.
 * Provides ad load parameters for AdView ads.
 * Contains all necessary data for loading AdView ads.
 */
internal class AdViewParamsImpl(
    override val context: Context,
    override val adUnitId: String,
    override val adm: String,
    override val serverExtras: Bundle,
    localExtras: Map<String, Any>,
    override val adViewSize: CloudXAdViewSize,
    override val listener: CloudXAdViewAdapterListener,
    override val logger: CloudXLogger
) : CloudXAdViewAdapterParams {

    /**
     * The same map the caller passed is exposed without copying, so later changes to a mutable map
     * show through here.
     */
    override val localExtras = localExtras
    /**
     * Version values come from package constants, so every params type reports one SDK version.
     */
    override val sdkVersion: String = io.cloudx.sdk.internal.adapter.sdkVersion
    override val sdkVersionCode: Int = io.cloudx.sdk.internal.adapter.sdkVersionCode
}
