package io.cloudx.sdk.internal.ads

import io.cloudx.sdk.internal.AdType

/** Result of a bid auction. */
internal data class AuctionResult(
    val adType: AdType,
    val auctionId: String,
    val adUnitId: String,
    val filled: Boolean,
)
