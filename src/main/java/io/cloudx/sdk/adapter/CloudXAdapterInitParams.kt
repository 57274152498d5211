/*
 * Inputs for initializing an adapter: server extras, a listener for the result, and a test mode
 * flag.
 */
package io.cloudx.sdk.adapter

import android.os.Bundle
import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface CloudXAdapterInitParams : CloudXAdapterParams {
    val serverExtras: Bundle
    val listener: CloudXAdapterInitListener
    val testMode: Boolean
}
