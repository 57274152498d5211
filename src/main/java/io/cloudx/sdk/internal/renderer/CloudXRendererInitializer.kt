package io.cloudx.sdk.internal.renderer

import io.cloudx.sdk.adapter.CloudXAdapterInitParams
import io.cloudx.sdk.adapter.CloudXAdapterInitializer
import io.cloudx.sdk.adapter.CloudXAdapterThreadRequirement
import io.cloudx.sdk.internal.CXLogger

/*
* CloudXRendererInitializer - DSP adapter initializer
* 
* Purpose:
* Initializes the CloudX-DSP demand partner.
*/
internal object CloudXRendererInitializer : CloudXAdapterInitializer {

    /**
     * Initialize the CloudX-DSP demand partner. No work yet (No init parameters are needed).
     * This may run on any thread - we only do synchronous initialization.
     */
    override fun initialize(params: CloudXAdapterInitParams) {
        CXLogger.i("CloudX-DSP Initializer", "initialized")
        // The listener is notified before initialize returns, because no asynchronous work is
        // started.
        params.listener.onInitialized()
    }

    /**
     * Initialization only logs and calls back, so it has no thread requirement.
     */
    override fun getInitThreadRequirement() = CloudXAdapterThreadRequirement.ANY

}
