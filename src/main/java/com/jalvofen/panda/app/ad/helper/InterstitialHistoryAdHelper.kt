/*
 * Binds the interstitial ad shown when returning from the history detail page to one
 * InterstitialAdManager for the history ad unit, local and position.
 */
package com.jalvofen.panda.app.ad.helper

import com.jalvofen.libbase.appContext
import com.jalvofen.panda.app.ad.AdLocal
import com.jalvofen.panda.app.ad.AdPosition
import com.jalvofen.panda.app.ad.AdType
import com.jalvofen.panda.app.ad.manager.AdUnitIds
import com.jalvofen.panda.app.ad.manager.InterstitialAdManager

/**
 * 历史详情返回时点对应广告的实现
 */
object InterstitialHistoryAdHelper : BaseAdHelper<InterstitialAdManager>(AdType.INTERSTITIAL) {
    /**
     * Built on first access and reused for the life of the process.
     */
    override val adManager: InterstitialAdManager by lazy {
        createAdManager()
    }

    private fun createAdManager(): InterstitialAdManager {
        return InterstitialAdManager(appContext, AdUnitIds.INTERSTITIALS_HISTORY_AD_ID, AdLocal.History, AdPosition.History)
    }
}
