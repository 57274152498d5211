package io.cloudx.sdk.internal.ads

import io.cloudx.sdk.internal.bid.BidResponse

/** Response to an auction request. */
internal data class AuctionResponse<T : CXAdapterDelegate>(
    val rankedBids: List<RankedBid<T>>,
    val auctionId: String,
    val bidResponse: BidResponse = BidResponse(auctionId, emptyList()),
)
