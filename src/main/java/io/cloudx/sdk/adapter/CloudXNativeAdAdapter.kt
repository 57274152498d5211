/*
 * Contract for a native ad adapter that loads one ad from params and can be destroyed.
 */
package io.cloudx.sdk.adapter

import androidx.annotation.RestrictTo
import io.cloudx.sdk.CloudXDestroyable

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface CloudXNativeAdAdapter : CloudXDestroyable {
    fun load(params: CloudXAdapterLoadParams)
}
