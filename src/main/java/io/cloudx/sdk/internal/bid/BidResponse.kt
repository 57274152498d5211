package io.cloudx.sdk.internal.bid

/**
 * Data class representing the bid response.
 */
internal data class BidResponse(
    val auctionId: String,
    val seatBids: List<SeatBid>,
    val auctionTelemetryPayload: String = "",
    val nbr: Int? = null,
    val seatNonBids: List<SeatNonBid> = emptyList(),
)
