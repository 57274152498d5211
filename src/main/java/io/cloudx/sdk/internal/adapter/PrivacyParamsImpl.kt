/*
 * Carries the privacy settings, context and logger handed to an adapter, plus the SDK version read
 * from package-level properties.
 */
package io.cloudx.sdk.internal.adapter

import android.content.Context
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterPrivacyParams
import io.cloudx.sdk.adapter.CloudXAdapterPrivacySettings

internal class PrivacyParamsImpl(
    override val context: Context,
    override val settings: CloudXAdapterPrivacySettings,
    override val logger: CloudXLogger,
) : CloudXAdapterPrivacyParams {
    /**
     * Evaluated on each read, like the version getters in the other params classes.
     */
    override val sdkVersion: String get() = io.cloudx.sdk.internal.adapter.sdkVersion
    override val sdkVersionCode: Int get() = io.cloudx.sdk.internal.adapter.sdkVersionCode
}
