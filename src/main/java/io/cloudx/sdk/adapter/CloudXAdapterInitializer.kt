package io.cloudx.sdk.adapter

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface CloudXAdapterInitializer {
    /**
     * Thread requirement for [initialize] method invocation.
     * By default, `main thread` is expected.
     */
    fun getInitThreadRequirement(): CloudXAdapterThreadRequirement = CloudXAdapterThreadRequirement.MAIN
    /**
     * Runs on the thread that getInitThreadRequirement reports, which is MAIN unless overridden.
     */
    fun initialize(params: CloudXAdapterInitParams)
}
