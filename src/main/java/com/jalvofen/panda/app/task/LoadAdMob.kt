package com.jalvofen.panda.app.task

import com.jalvofen.libbase.appContext
import com.jalvofen.panda.app.ad.AdMobHandler

/**
 * Starts the AdMob SDK (and its preloads) on the application context.
 */
fun loadAdMob() {
    AdMobHandler.initAdMob(appContext)
}
