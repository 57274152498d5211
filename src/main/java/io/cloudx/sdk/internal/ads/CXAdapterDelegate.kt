/*
 * Combines the error, destroy and ad contracts with a suspending load that returns a Boolean.
 */
package io.cloudx.sdk.internal.ads

import io.cloudx.sdk.CloudXAd
import io.cloudx.sdk.CloudXDestroyable

/** Delegate interface for adapter implementations. */
internal interface CXAdapterDelegate : LastErrorEvent, CloudXDestroyable, CloudXAd {
    suspend fun load(): Boolean
}
