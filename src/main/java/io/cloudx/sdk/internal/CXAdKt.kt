/*
 * Copies each field of a CloudXAd into a new CloudXAdDto, which is returned typed as CloudXAd.
 */
@file:JvmName("CXAdKt")

package io.cloudx.sdk.internal

import io.cloudx.sdk.CloudXAd

internal fun CloudXAd.toDto(): CloudXAd {
    return CloudXAdDto(
        adFormat = adFormat,
        adUnitId = adUnitId,
        placement = placement,
        networkName = networkName,
        networkPlacement = networkPlacement,
        revenue = revenue,
        nativeAd = nativeAd,
    )
}
