package io.cloudx.sdk.internal.adapter

import android.content.Context
import android.os.Bundle
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterInitListener
import io.cloudx.sdk.adapter.CloudXAdapterInitParams

/**
 * Internal implementation of initialization parameters for CloudX SDK adapter.
 * Provides context, configuration, and callback information required
 * for adapter initialization.
 */
internal class InitParamsImpl(
    override val context: Context,
    override val serverExtras: Bundle,
    override val testMode: Boolean,
    override val listener: CloudXAdapterInitListener,
    override val logger: CloudXLogger
) : CloudXAdapterInitParams {
    /**
     * testMode and serverExtras reach the adapter exactly as given. Version fields are read from
     * the shared package constants when the object is built.
     */
    override val sdkVersion: String = io.cloudx.sdk.internal.adapter.sdkVersion
    override val sdkVersionCode: Int = io.cloudx.sdk.internal.adapter.sdkVersionCode
}
