/*
 * Contract for a view ad adapter that loads one ad and can be destroyed.
 */
package io.cloudx.sdk.adapter

import androidx.annotation.RestrictTo
import io.cloudx.sdk.CloudXDestroyable

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface CloudXAdViewAdapter : CloudXDestroyable {
    fun load(params: CloudXAdapterLoadParams)
}
