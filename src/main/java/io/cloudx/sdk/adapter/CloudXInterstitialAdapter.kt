/*
 * Contract for a full-screen ad adapter. It loads with params, shows with separate params, reports
 * through isAdReady, and can be destroyed.
 */
package io.cloudx.sdk.adapter

import androidx.annotation.RestrictTo
import io.cloudx.sdk.CloudXDestroyable

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface CloudXInterstitialAdapter : CloudXDestroyable {
    fun load(params: CloudXAdapterLoadParams)

    fun show(params: CloudXAdapterShowParams)

    fun isAdReady(): Boolean
}
