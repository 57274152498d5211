package io.cloudx.sdk.internal.bid

/**
 * Seat-level non-bid information reported by a bidder.
 *
 * @param seat        Optional identifier for the bidding system.
 *                    May be `null` when the bidder omits the field.
 * @param nonBids     Structured non-bid details ([NonBid]). May be empty.
 */
internal data class SeatNonBid(
    val seat: String?,
    val nonBids: List<NonBid>,
)
