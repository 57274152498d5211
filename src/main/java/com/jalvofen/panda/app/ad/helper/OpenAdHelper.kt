/*
 * Holds one app-open ad manager, created on first access to adManager with only the HotStart
 * position passed and other constructor parameters left at their defaults.
 */
package com.jalvofen.panda.app.ad.helper

import com.jalvofen.panda.app.ad.AdPosition
import com.jalvofen.panda.app.ad.AdType
import com.jalvofen.panda.app.ad.manager.AppOpenAdManager

/**
 * 开屏广告
 */
object OpenAdHelper : BaseAdHelper<AppOpenAdManager>(AdType.APP_OPEN) {
    override val adManager: AppOpenAdManager by lazy {
        createAdManager()
    }

    private fun createAdManager(): AppOpenAdManager {
        return AppOpenAdManager(adPosition = AdPosition.HotStart)
    }

}
