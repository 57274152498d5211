/*
 * Extends the shared factory parameters with the requested view size and event listener.
 */
package io.cloudx.sdk.adapter

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface CloudXAdViewAdapterParams : CloudXAdapterFactoryParams {
    val adViewSize: CloudXAdViewSize
    val listener: CloudXAdViewAdapterListener
}
