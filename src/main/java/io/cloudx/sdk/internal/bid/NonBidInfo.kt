/*
 * Pairs an optional no-bid reason code with per-seat non-bid lists.
 */
package io.cloudx.sdk.internal.bid

internal data class NonBidInfo(
  val nbr: Int?,
  val seatNonBids: List<SeatNonBid>
)
