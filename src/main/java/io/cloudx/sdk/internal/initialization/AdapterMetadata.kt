/*
 * Pairs an ad network with its adapter and network SDK version strings.
 */
package io.cloudx.sdk.internal.initialization

import io.cloudx.sdk.internal.AdNetwork

internal data class AdapterMetadata(
    val network: AdNetwork,
    val adapterVersion: String,
    val networkSdkVersion: String
)
