/*
 * Singleton helper for the cold-start interstitial at the AppOpen local and the ColdStart
 * position. It uses COLD_START_INTERSTITIAL_ID. The manager is created lazily on first access and
 * reused afterwards, and all loading, showing and retry behaviour comes from BaseAdHelper.
 */
package com.jalvofen.panda.app.ad.helper

import com.jalvofen.libbase.appContext
import com.jalvofen.panda.app.ad.AdLocal
import com.jalvofen.panda.app.ad.AdPosition
import com.jalvofen.panda.app.ad.AdType
import com.jalvofen.panda.app.ad.manager.AdUnitIds
import com.jalvofen.panda.app.ad.manager.InterstitialAdManager

/** 插屏广告：冷启动广告。AppOpen 场景的插屏广告。 */
object InterstitialColdStartAdHelper : BaseAdHelper<InterstitialAdManager>(AdType.INTERSTITIAL) {

    private val adManagerLazy = lazy { createAdManager() }

    private fun createAdManager(): InterstitialAdManager {
        return InterstitialAdManager(
            appContext,
            AdUnitIds.COLD_START_INTERSTITIAL_ID,
            AdLocal.AppOpen,
            AdPosition.ColdStart,
        )
    }

    override val adManager: InterstitialAdManager get() = adManagerLazy.value
}
