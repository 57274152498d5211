/*
 * Adds the interstitial event listener to the shared factory parameters.
 */
package io.cloudx.sdk.adapter

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface CloudXInterstitialAdapterParams : CloudXAdapterFactoryParams {
    val listener: CloudXInterstitialAdapterListener
}
