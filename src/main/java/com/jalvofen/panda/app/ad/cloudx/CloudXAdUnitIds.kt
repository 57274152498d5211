/*
 * Picks the OCR interstitial ad unit ID from the current build type. The ID is worked out once, on
 * first access, and kept for the rest of the process.
 */
package com.jalvofen.panda.app.ad.cloudx

import com.jalvofen.panda.app.util.AppConstantInfo
import com.jalvofen.panda.app.util.BuildType

/**
 * CloudX 广告位 ID
 */
object CloudXAdUnitIds {
    /**
     * Kotlin lazy is synchronized by default, so concurrent first reads still resolve the ID only
     * once.
     */
    private val ocrInterstitialIdLazy = lazy { resolveOcrInterstitialId() }

    private fun resolveOcrInterstitialId(): String {
        // 仅 release/online 使用正式广告位，其它环境使用测试广告位
        return if (AppConstantInfo.buildType == BuildType.RELEASE ||
            AppConstantInfo.buildType == BuildType.ONLINE
        ) {
            "caxRFRCBQBl9Ij3PcoFiS"
        } else {
            "p2KczM_S3lUVMqtz3AQED"
        }
    }

    /**
     * OCR 插屏广告位（按构建类型区分测试/正式）
     */
    val OCR_INTERSTITIAL: String by ocrInterstitialIdLazy
}
