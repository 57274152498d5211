package io.cloudx.sdk.internal

import io.cloudx.sdk.adapter.CloudXAdViewSize

/**
 * Internal ad type representation, carrying the ad type name and, for banners, the ad view size.
 */
sealed class AdType(val name: String) {
    data object Interstitial : AdType("interstitial")
    data object Rewarded : AdType("rewarded")

    /**
     * Only banner types carry a size; AdType.size() throws for every other type.
     */
    sealed class Banner(
        val size: CloudXAdViewSize,
        name: String,
    ) : AdType(name) {

        data object Standard : Banner(size = CloudXAdViewSize.standard, name = "banner")
        data object MREC : Banner(size = CloudXAdViewSize.MREC, name = "mrec")
    }

    data object Native : AdType("native")
}
