package io.cloudx.sdk.internal.bid

import io.cloudx.sdk.internal.util.CXResult

/** Supplies a canned bid response for testing; null means use the auction server. */
internal interface BidResponseOverrideLoader {
    suspend fun loadBidResponseOverride(): CXResult<String>?
}
