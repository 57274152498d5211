/*
 * Holds the single rewarded ad manager, created from the application context on first access to
 * adManager and reused afterward.
 */
package com.jalvofen.panda.app.ad.helper

import com.jalvofen.libbase.appContext
import com.jalvofen.panda.app.ad.AdType
import com.jalvofen.panda.app.ad.manager.RewardedAdManager

/**
 * 激励广告
 */
object RewardedAdHelper : BaseAdHelper<RewardedAdManager>(AdType.REWARDED) {
    override val adManager: RewardedAdManager by lazy {
        createAdManager()
    }

    private fun createAdManager(): RewardedAdManager {
        return RewardedAdManager(appContext)
    }

}
