/*
 * Builds a native ad adapter from the native adapter parameters.
 */
package io.cloudx.sdk.adapter

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface CloudXNativeAdAdapterFactory {
    fun create(params: CloudXNativeAdapterParams): CloudXNativeAdAdapter
}
