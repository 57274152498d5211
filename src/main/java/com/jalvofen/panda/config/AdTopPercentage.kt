package com.jalvofen.panda.config

/**
 * Percentile of ad revenue (LTV) per country; [value] is part of the remote config key.
 */
enum class AdTopPercentage(val value: Int) {
    PERCENT_30(30)
}
