package com.jalvofen.panda.app.ad

import com.jalvofen.panda.app.util.ABTest
import com.jalvofen.panda.app.util.CacheUtil

/**
 * Global ad switches: the no-ads experiment and members turn ads off.
 */
object AdGate {

    /** True in the no-ads experiment (free solves are quota-limited instead of ad-funded). */
    val isNoAdsExperiment: Boolean
        @JvmName("noAdsExperiment") get() = ABTest.isNoAdsSolveLimitTest()

    fun isNoAdsExperiment(): Boolean = isNoAdsExperiment

    /** Ads are neither loaded nor shown for members or in the no-ads experiment. */
    fun isAdDisabled(): Boolean = isNoAdsExperiment || CacheUtil.isPlusUser()
}
