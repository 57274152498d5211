/*
 * Singleton helper for the interstitial at the Solve local and the Ocr position. It builds its
 * InterstitialAdManager with the app context and INTERSTITIALS_AD_ID. BaseAdHelper supplies
 * loading, showing and the retry timer.
 */
package com.jalvofen.panda.app.ad.helper

import com.jalvofen.libbase.appContext
import com.jalvofen.panda.app.ad.AdLocal
import com.jalvofen.panda.app.ad.AdPosition
import com.jalvofen.panda.app.ad.AdType
import com.jalvofen.panda.app.ad.manager.AdUnitIds
import com.jalvofen.panda.app.ad.manager.InterstitialAdManager

object InterstitialAdHelper : BaseAdHelper<InterstitialAdManager>(AdType.INTERSTITIAL) {

    private val adManagerLazy = lazy { createAdManager() }

    private fun createAdManager(): InterstitialAdManager {
        return InterstitialAdManager(
            appContext,
            AdUnitIds.INTERSTITIALS_AD_ID,
            AdLocal.Solve,
            AdPosition.Ocr,
        )
    }

    /**
     * The manager is built once, on the first access to adManager, and reused after that.
     */
    override val adManager: InterstitialAdManager get() = adManagerLazy.value

}
