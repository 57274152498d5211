/*
 * Contract for a rewarded ad adapter. It loads, shows with separate params, reports readiness
 * through isAdReady, and can be destroyed.
 */
package io.cloudx.sdk.adapter

import androidx.annotation.RestrictTo
import io.cloudx.sdk.CloudXDestroyable

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface CloudXRewardedAdapter : CloudXDestroyable {
    fun load(params: CloudXAdapterLoadParams)

    fun show(params: CloudXAdapterShowParams)

    fun isAdReady(): Boolean
}
