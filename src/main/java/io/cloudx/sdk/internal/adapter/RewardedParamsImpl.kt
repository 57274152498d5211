/*
 * Bundles what a rewarded-ad adapter receives; it differs from the native params by also carrying
 * the reward to grant.
 */
package io.cloudx.sdk.internal.adapter

import android.content.Context
import android.os.Bundle
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener
import io.cloudx.sdk.adapter.CloudXRewardedAdapterParams

/**
 * The reward is supplied by the caller and only exposed here, with no checks on its amount or
 * label.
 */
internal class RewardedParamsImpl(
    override val context: Context,
    override val adUnitId: String,
    override val adm: String,
    override val serverExtras: Bundle,
    override val localExtras: Map<String, Any>,
    override val reward: CloudXReward,
    override val listener: CloudXRewardedAdapterListener,
    override val logger: CloudXLogger,
) : CloudXRewardedAdapterParams {
    /**
     * Getters, so the package-level version values are read on every access.
     */
    override val sdkVersion: String get() = io.cloudx.sdk.internal.adapter.sdkVersion
    override val sdkVersionCode: Int get() = io.cloudx.sdk.internal.adapter.sdkVersionCode
}
