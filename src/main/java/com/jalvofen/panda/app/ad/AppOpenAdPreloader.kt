/*
 * Schedules ad preloading for several placements once the app has started. preloadAds defers the
 * work to the main thread's first idle moment. preloadAllAds then starts the hot-start, OCR and
 * solve-back loads at once and the follow-up back ad 10 seconds later.
 */
package com.jalvofen.panda.app.ad

import android.os.Handler
import android.os.Looper
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.ad.cloudx.bid.OcrCXbidHelper
import com.jalvofen.panda.app.ad.helper.InterstitialFollowUpBackAdHelper
import com.jalvofen.panda.app.util.ABTest

/**
 * 开屏广告预加载器 - 负责在应用启动后预加载各种广告
 */
object AppOpenAdPreloader {
    
    /**
     * 预加载所有开屏广告（在应用启动完成后调用）
     */
    fun preloadAds() {
        //使用 IdleHandler 在主线程空闲时执行
        android.os.Looper.getMainLooper().queue.addIdleHandler {
            // The idle handler runs once on the main looper, so the loads start on the main thread
            // after its queue has emptied.
            preloadAdsOnIdle()
        }
    }

    /**
     * 主线程空闲时（IdleHandler 回调）执行广告预加载
     * @return 返回 false 始终移除 IdleHandler
     */
    private fun preloadAdsOnIdle(): Boolean {
        preloadAllAds()
        return false  // false = 移除 IdleHandler，仅执行一次
    }

    
    /**
     * 预加载所有广告类型
     */
    public fun preloadAllAds() {
        LogUtils.debugInfo("广告服务", "预加载开屏广告")
        preloadHotStartAds()
        preloadOcrAds()
        preloadSolveBackAds()
        // 延迟 10s 加载跟进返回位置插页广告
        Handler(Looper.getMainLooper()).postDelayed({
            // Posted on the main looper 10000 ms after the other loads are requested.
            loadFollowUpBackAd()
        }, 10000)
    }
    
    /**
     * 预加载OCR插页广告
     */
    private fun preloadOcrAds() {
        LogUtils.debugInfo("广告服务", "开始预加载ocr插页广告")
        OcrAdExperimentHelper.initAdRequest()
        OcrAdExperimentHelper.loadAds()
        // The CloudX preheat runs only in that experiment, after the OCR ads are requested.
        if (ABTest.isCloudXExperiment()) {
            OcrCXbidHelper.preheatCloudX()
        }
    }

    /**
     * 预加载"解题后返回位置"插页广告
     */
    private fun preloadSolveBackAds() {
        LogUtils.debugInfo("广告服务", "开始预加载解题返回位置插页广告")
        SolveBackAdHelper.initAdRequest()
        SolveBackAdHelper.loadAds()
    }

    /**
     * 加载跟进返回位置插页广告
     */
    private fun loadFollowUpBackAd() {
        InterstitialFollowUpBackAdHelper.loadAdOfReload()
    }
    
    /**
     * 预加载热启动插页广告
     */
    private fun preloadHotStartAds() {
        LogUtils.debugInfo("广告服务", "开始预加载热启开屏位置插页广告")
        
        // 预加载插页广告（作为开屏广告使用）
        AppOpenPaulHelper.initAdRequest()
        AppOpenPaulHelper.loadAds()
    }
}
