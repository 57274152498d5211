/*
 * Wraps a list of Bid values in a data class with value equality.
 */
package io.cloudx.sdk.internal.bid

internal data class SeatBid(val bids: List<Bid>)
