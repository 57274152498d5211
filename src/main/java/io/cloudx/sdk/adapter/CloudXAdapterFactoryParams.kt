/*
 * Inputs shared by every ad adapter factory: ad markup, ad unit ID, server extras and local
 * extras.
 */
package io.cloudx.sdk.adapter

import android.os.Bundle
import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface CloudXAdapterFactoryParams : CloudXAdapterParams {
    val adm: String
    val adUnitId: String
    val serverExtras: Bundle
    val localExtras: Map<String, Any>
}
