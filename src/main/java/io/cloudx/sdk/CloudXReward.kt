package io.cloudx.sdk

/** A reward of [amount] [label]. */
data class CloudXReward(val label: String, val amount: Int)
