package com.jalvofen.panda.app.ad.cloudx.bid

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.ad.AdPosition
import com.jalvofen.panda.app.util.ABTest

/**
 * CloudX 底价校准桥：OCR 位置的 paid 事件在 CloudX 实验中且金额为正时，
 * 转交 [OcrCXbidHelper.updateFloorFromPaidEvent]。
 */
object CXbidFloorBridge {

    /**
     * 是否处于 CloudX 实验，委托给 [ABTest.isCloudXExperiment]。
     */
    fun isCloudXExperiment(): Boolean = ABTest.isCloudXExperiment()

    /**
     * 统一的 OCR paid 事件入口。
     *
     * - 非 OCR 位置跳过
     * - 不在 CloudX 实验中跳过
     * - 金额非正跳过
     *
     * @param adPosition 上报方的 Ad_Position 字段值（仅 AdPosition.Ocr 放行）
     * @param actualValueUsd paid 事件金额（美元）
     * @param source 调用来源标识，用于日志并透传给 OcrCXbidHelper
     */
    fun notifyPaidEvent(adPosition: String, actualValueUsd: Double, source: String) {
        // Only the OCR position value passes. All three checks must hold before the floor is
        // updated.
        if (adPosition != AdPosition.Ocr.value) return
        if (!isCloudXExperiment()) return // 非 CloudX 实验跳过
        // Zero and negative amounts are dropped, so updateFloorFromPaidEvent receives only
        // positive values from here.
        if (actualValueUsd <= 0) return  // 非正金额跳过
        LogUtils.debugInfo(
            "广告服务-CXbid-FloorBridge",
            "onPaid 校准入口 rawValue=$actualValueUsd source=$source"
        )
        OcrCXbidHelper.updateFloorFromPaidEvent(actualValueUsd, source)
    }
}
