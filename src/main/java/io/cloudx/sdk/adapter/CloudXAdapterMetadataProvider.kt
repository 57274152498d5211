/*
 * Reports the network SDK version and the adapter's own version as strings.
 */
package io.cloudx.sdk.adapter

import androidx.annotation.RestrictTo

/**
 * Provides SDK metadata information.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface CloudXAdapterMetadataProvider {
    val networkSdkVersion: String
    val adapterVersion: String
}
