package io.cloudx.sdk.internal.adapter

import io.cloudx.sdk.adapter.CloudXAdapterLoadParams

/**
 * Internal implementation of ad load parameters for CloudX SDK.
 * Provides minimal load parameters for ad fetch operations.
 */
internal class LoadParamsImpl : CloudXAdapterLoadParams {
    /**
     * It carries no state, so one shared DEFAULT instance serves every load.
     */
    companion object {
        val DEFAULT = LoadParamsImpl()
    }
}
