/*
 * Supplies the interstitial ad for returning from the answer page through one
 * InterstitialAdManager, created on first use of adManager and tied to the answer ad unit with the
 * Solve local and SolveBack position.
 */
package com.jalvofen.panda.app.ad.helper

import com.jalvofen.libbase.appContext
import com.jalvofen.panda.app.ad.AdLocal
import com.jalvofen.panda.app.ad.AdPosition
import com.jalvofen.panda.app.ad.AdType
import com.jalvofen.panda.app.ad.manager.AdUnitIds
import com.jalvofen.panda.app.ad.manager.InterstitialAdManager

/**
 * 答案页返回时点对应广告的实现
 */
object InterstitialSolveBackAdHelper : BaseAdHelper<InterstitialAdManager>(AdType.INTERSTITIAL) {
    override val adManager: InterstitialAdManager by lazy {
        createAdManager()
    }

    private fun createAdManager(): InterstitialAdManager {
        return InterstitialAdManager(appContext, AdUnitIds.SA_Int_Answer2, AdLocal.Solve, AdPosition.SolveBack)
    }
}
