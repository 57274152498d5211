package io.cloudx.sdk.internal.bid

import android.content.Context
import io.cloudx.sdk.internal.util.CXResult

// Never provides an override: always returns null.
internal class ConfigurableBidResponseOverrideLoader(
  context: Context
) : BidResponseOverrideLoader {
  /**
   * Null here means there is no override, as opposed to a failed CXResult.
   */
  override suspend fun loadBidResponseOverride(): CXResult<String>? {
    return null
  }
}
