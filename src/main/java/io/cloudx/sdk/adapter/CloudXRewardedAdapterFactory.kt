/*
 * Builds a rewarded adapter from parameters carrying its listener and reward.
 */
package io.cloudx.sdk.adapter

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface CloudXRewardedAdapterFactory {
    fun create(params: CloudXRewardedAdapterParams): CloudXRewardedAdapter
}
