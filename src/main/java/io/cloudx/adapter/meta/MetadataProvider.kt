/*
 * Reports fixed version strings for this adapter and for the Meta network SDK.
 */
package io.cloudx.adapter.meta

import androidx.annotation.Keep

import io.cloudx.sdk.adapter.CloudXAdapterMetadataProvider

@Keep
internal object MetadataProvider : CloudXAdapterMetadataProvider {
    override val adapterVersion: String = "3.2.0"
    override val networkSdkVersion: String = "6.21.0"
}
