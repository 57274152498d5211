/*
 * Prepares the ad SDKs with the application context, so no activity is kept; CloudX starts only
 * inside its experiment.
 */
package com.jalvofen.panda.app.task

import com.jalvofen.libbase.appContext
import com.jalvofen.panda.app.ad.AdMobHandler
import com.jalvofen.panda.app.ad.cloudx.CloudXHandler
import com.jalvofen.panda.app.util.ABTest

/**
 * 启动时初始化广告 SDK：AdMob（开启全局预加载）；CloudX 实验组再初始化 CloudX。
 * 各广告位的加载由 MainActivity 空闲时的 AppOpenAdPreloader 发起。
 */
fun loadAdMob() {
    // Set before initAdMob runs, so the preload flag is already in place when AdMob is
    // initialized.
    AdMobHandler.setEnableAdmobPreload(true)
    AdMobHandler.initAdMob(appContext)
    if (ABTest.isCloudXExperiment()) {
        CloudXHandler.initCloudX(appContext)
    }
}
