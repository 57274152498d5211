/*
 * Wraps one interstitial ad unit chosen by the caller, with its own lazily built
 * InterstitialAdManager; unlike the singleton helpers, each instance owns a separate manager.
 */
package com.jalvofen.panda.app.ad.helper

import com.jalvofen.libbase.appContext
import com.jalvofen.panda.app.ad.AdLocal
import com.jalvofen.panda.app.ad.AdPosition
import com.jalvofen.panda.app.ad.AdType
import com.jalvofen.panda.app.ad.manager.InterstitialAdManager

/**
 * 独立入口，广告id都可以自由定义，不按列表归属
 */
class SingleInterstitialAdHelper(
    private val adUnitId: String,
    private val adLocal: AdLocal = AdLocal.Solve,
    private val adPosition: AdPosition = AdPosition.Ocr,
    private val loadUnitId: String = adUnitId
) : BaseAdHelper<InterstitialAdManager>(AdType.INTERSTITIAL) {
    override val adManager: InterstitialAdManager  by lazy {
        createAdManager(this)
    }

    val unitId: String
        get() = adUnitId

    /**
     * The manager loads loadUnitId, while unitId reports adUnitId; they match unless a different
     * loadUnitId is passed to the constructor.
     */
    private fun createAdManager(singleInterstitialAdHelper: SingleInterstitialAdHelper): InterstitialAdManager {
        return InterstitialAdManager(
            appContext,
            singleInterstitialAdHelper.loadUnitId,
            singleInterstitialAdHelper.adLocal,
            singleInterstitialAdHelper.adPosition
        )
    }


}
