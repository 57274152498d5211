/*
 * Bundles what a native-ad adapter receives into one immutable object, with the SDK version values
 * read from package-level properties instead of being stored.
 */
package io.cloudx.sdk.internal.adapter

import android.content.Context
import android.os.Bundle
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXNativeAdAdapterListener
import io.cloudx.sdk.adapter.CloudXNativeAdapterParams

internal class NativeParamsImpl(
    override val context: Context,
    override val adUnitId: String,
    override val adm: String,
    override val serverExtras: Bundle,
    override val localExtras: Map<String, Any>,
    override val listener: CloudXNativeAdAdapterListener,
    override val logger: CloudXLogger,
) : CloudXNativeAdapterParams {
    /**
     * Getters rather than stored fields, so every read goes back to the package-level sdkVersion
     * and sdkVersionCode.
     */
    override val sdkVersion: String get() = io.cloudx.sdk.internal.adapter.sdkVersion
    override val sdkVersionCode: Int get() = io.cloudx.sdk.internal.adapter.sdkVersionCode
}
