/*
 * Immutable value that carries one ad's format, ad unit, network, placements and revenue to
 * callers as a CloudXAd; nativeAd stays null unless supplied.
 */
package io.cloudx.sdk.internal

import io.cloudx.sdk.CloudXAd
import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.CloudXNativeAd

internal data class CloudXAdDto(
    override val adFormat: CloudXAdFormat,
    override val adUnitId: String,
    override val placement: String?,
    override val networkName: String,
    override val networkPlacement: String?,
    override val revenue: Double,
    override val nativeAd: CloudXNativeAd? = null
) : CloudXAd
