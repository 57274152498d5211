/*
 * Extension helpers that read a banner's view size and map each ad type to its public
 * CloudXAdFormat.
 */
@file:JvmName("AdTypeKt")

package io.cloudx.sdk.internal

import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.adapter.CloudXAdViewSize

/**
 * Throws IllegalStateException for Interstitial, Rewarded and Native, since only Banner subtypes
 * carry a size.
 */
fun AdType.size(): CloudXAdViewSize =
    (this as? AdType.Banner)?.size
        ?: error("size() called on non-Banner AdType: $this")

internal fun AdType.toCloudXAdFormat(): CloudXAdFormat =
    when (this) {
        AdType.Banner.Standard -> CloudXAdFormat.BANNER
        AdType.Banner.MREC -> CloudXAdFormat.MREC
        AdType.Interstitial -> CloudXAdFormat.INTERSTITIAL
        AdType.Rewarded -> CloudXAdFormat.REWARDED
        AdType.Native -> CloudXAdFormat.NATIVE
    }
