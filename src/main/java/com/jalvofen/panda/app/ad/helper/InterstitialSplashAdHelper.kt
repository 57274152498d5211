/*
 * Provides the hot-start interstitial through one lazily created InterstitialAdManager whose ad
 * unit is picked from a stored integer preference.
 */
package com.jalvofen.panda.app.ad.helper

import com.jalvofen.libbase.appContext
import com.jalvofen.panda.app.ad.AdLocal
import com.jalvofen.panda.app.ad.AdPosition
import com.jalvofen.panda.app.ad.AdType
import com.jalvofen.panda.app.ad.manager.AdUnitIds
import com.jalvofen.panda.app.ad.manager.InterstitialAdManager
import com.jalvofen.panda.preference.Preferences

object InterstitialSplashAdHelper : BaseAdHelper<InterstitialAdManager>(AdType.INTERSTITIAL) {
    override val adManager: InterstitialAdManager by lazy {
        createAdManager()
    }

    private fun createAdManager(): InterstitialAdManager {
        // 根据本地保存的配置选择开屏插屏广告id
        val appAdUnitId = if (Preferences.global.getInt("openAdAlexTestV2", 1) == 0) AdUnitIds.INTERSTITIALS_APP_OPEN_AD_ID_V2 else AdUnitIds.INTERSTITIALS_APP_OPEN_AD_ID
        return InterstitialAdManager(appContext, appAdUnitId, AdLocal.AppOpen, AdPosition.HotStart)
    }
}
