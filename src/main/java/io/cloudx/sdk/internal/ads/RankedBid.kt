package io.cloudx.sdk.internal.ads

import io.cloudx.sdk.internal.bid.Bid

/** Represents a bid with an associated adapter factory. */
internal data class RankedBid<T: CXAdapterDelegate>(
    val bid: Bid,
    val createAdapter: suspend () -> T)
