/*
 * Builds the bid response override loader, creating a new ConfigurableBidResponseOverrideLoader
 * per call.
 */
package io.cloudx.sdk.internal.bid

import android.content.Context

/**
 * Creates a [BidResponseOverrideLoader].
 */
internal object BidResponseOverrideLoaderFactory {
  fun create(context: Context): BidResponseOverrideLoader {
    return ConfigurableBidResponseOverrideLoader(context)
  }
}
