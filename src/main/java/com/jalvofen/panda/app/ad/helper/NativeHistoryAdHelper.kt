/*
 * Supplies the native ad for the history detail page through a single NativeAdManager, built on
 * first access to adManager and bound to the native history ad unit, the History local and the
 * History position.
 */
package com.jalvofen.panda.app.ad.helper

import com.jalvofen.libbase.appContext
import com.jalvofen.panda.app.ad.AdLocal
import com.jalvofen.panda.app.ad.AdPosition
import com.jalvofen.panda.app.ad.AdType
import com.jalvofen.panda.app.ad.manager.AdUnitIds
import com.jalvofen.panda.app.ad.manager.NativeAdManager

/**
 * 历史详情页对应的原生广告实现
 */
object NativeHistoryAdHelper : BaseAdHelper<NativeAdManager>(AdType.NATIVE_AD) {
    override val adManager: NativeAdManager by lazy {
        createAdManager()
    }

    private fun createAdManager(): NativeAdManager {
        return NativeAdManager(appContext, AdUnitIds.NATIVE_HISTORY_AD_ID, AdLocal.History, AdPosition.History)
    }
}
