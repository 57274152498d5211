/*
 * Stores one positive eCPM floor in global preferences and reports every change as an analytics
 * event. updateFloor ignores non-positive values, getFloor turns a missing or non-positive stored
 * value into null, and reset removes the key. Each write reads the old floor first so the event
 * can carry before, after and delta.
 */
package com.jalvofen.panda.app.ad.cloudx.bid

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.preference.Preferences

/**
 * OCR Session Floor 管理器
 * 持久化 eCPM 底价
 */
object SessionFloorStore {
    private const val KEY_FLOOR = "cxbid_ocr_session_floor"


    /**
     * 重置 session floor
     */
    fun reset() {
        // Read before removal so the event reports the floor being cleared; no floor is reported
        // as 0.0.
        val before = getFloor()
        Preferences.global.remove(KEY_FLOOR)
        LogUtils.debugInfo("广告服务-CXbid-FloorStore", "session_floor 已重置")
        logFloorUpdate(before ?: 0.0, 0.0, "reset_no_winner")
    }

    /**
     * 更新 session floor
     * @param floor 底价 (eCPM)
     * @param source 更新来源
     */
    fun updateFloor(floor: Double, source: String = "") {
        // Rejecting zero and negative floors keeps the stored value positive, which getFloor
        // relies on.
        if (floor <= 0) return
        val before = getFloor() ?: 0.0
        Preferences.global.putDouble(KEY_FLOOR, floor)
        LogUtils.debugInfo("广告服务-CXbid-FloorStore", "session_floor 更新 floor(eCPM)=$floor source=$source")
        logFloorUpdate(before, floor, source)
    }

    /**
     * 获取当前 floor 值
     * @return floor(eCPM) 或 null
     */
    fun getFloor(): Double? {
        // The -1.0 default marks a missing key, so the check below yields null for both missing
        // and non-positive values.
        val v = Preferences.global.getDouble(KEY_FLOOR, -1.0)
        return if (v > 0.0) v else null
    }

    private fun logFloorUpdate(before: Double, after: Double, source: String) {
        // The delta is after minus before: an update from 0.8 to 1.2 gives 0.4, and a reset from
        // 1.2 gives -1.2.
        FirebaseLogger.logEvent(
            "ads_session_floor_updated",
            BidSession.decoratedParams(
                "floor_before" to before,
                "floor_after" to after,
                "delta" to (after - before),
                "source" to source,
            ),
        )
    }
}
