/*
 * Stores debug-only eCPM overrides for CloudX, the fallback and each AdMob unit in global
 * preferences. Every setter and clearAll return early unless the build is debug. Every "enabled"
 * read also depends on the master switch, which reads false outside debug. An override value is
 * returned only when its switch is on and the stored input is above zero, so an input of 0 means
 * no override. effectiveLoadAdUnitId uses the per-unit AdMob switch to pick which unit id is
 * actually loaded.
 */
package com.jalvofen.panda.app.ad.cloudx.bid

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.ad.manager.AdUnitIds
import com.jalvofen.panda.app.util.AppConstantInfo
import com.jalvofen.panda.preference.IPreferences
import com.jalvofen.panda.preference.Preferences

/**
 * CXbid 调试专用：在全局偏好设置中保存 CloudX / 兜底 / AdMob 按单位的 ECPM 覆写值。
 *
 * 仅在 [AppConstantInfo.isDebug] 为 true 时可写入；总开关未开启时各覆写均不生效。
 */
object CXbidDebugOverride {

    private const val KEY_MASTER_ENABLED = "cxbid_debug_master_enabled"
    private const val KEY_CLOUDX_ENABLED = "cxbid_debug_cloudx_enabled"
    private const val KEY_CLOUDX_ECPM = "cxbid_debug_cloudx_ecpm"
    private const val KEY_FALLBACK_ENABLED = "cxbid_debug_fallback_enabled"
    private const val KEY_FALLBACK_ECPM = "cxbid_debug_fallback_ecpm"
    /**
     * Per-unit keys are built as the prefix plus the full ad unit id, so each unit keeps its own
     * switch and value.
     */
    private const val KEY_ADMOB_ENABLED_PREFIX = "cxbid_debug_admob_enabled_"
    private const val KEY_ADMOB_ECPM_PREFIX = "cxbid_debug_admob_ecpm_"

    /** 可设置覆写的 5 个 OCR AdMob 单位。 */
    val ADMOB_AD_UNITS: List<Pair<String, String>> by lazy {
        // clearAll resets only the units in this list; per-unit keys saved for any other id stay
        // in preferences.
        listOf(
            "OCR_A1" to AdUnitIds.OCR_A1,
            "OCR_B1" to AdUnitIds.OCR_B1,
            "OCR_A3" to AdUnitIds.OCR_A3,
            "OCR_B2" to AdUnitIds.OCR_B2,
            "OCR_A5" to AdUnitIds.OCR_A5,
        )
    }

    /**
     * Resolved on every access rather than cached in this object.
     */
    private val preferences: IPreferences get() = Preferences.global

    // region master 开关

    val isMasterEnabled: Boolean
        get() {
            // Outside debug this returns false even if a true value was saved earlier, which turns
            // off every override getter.
            if (!AppConstantInfo.isDebug()) return false
            return preferences.getBoolean(KEY_MASTER_ENABLED, false)
        }

    fun setMasterEnabled(enabled: Boolean) {
        if (!AppConstantInfo.isDebug()) return
        preferences.putBoolean(KEY_MASTER_ENABLED, enabled)
        LogUtils.debugInfo("广告服务-CXbid-Debug", "master enabled=$enabled")
    }

    // endregion

    // region CloudX 输入

    val isCloudxOverrideEnabled: Boolean
        get() {
            // Turning master off hides this switch without erasing it, so it takes effect again
            // once master is turned back on.
            if (!isMasterEnabled) return false
            return preferences.getBoolean(KEY_CLOUDX_ENABLED, false)
        }

    fun setCloudxOverrideEnabled(enabled: Boolean) {
        if (!AppConstantInfo.isDebug()) return
        preferences.putBoolean(KEY_CLOUDX_ENABLED, enabled)
    }

    /**
     * Stored as a Float, so values lose precision. For example, 1.1 is read back as about
     * 1.100000023841858.
     */
    val cloudxEcpmInput: Double
        get() = preferences.getFloat(KEY_CLOUDX_ECPM, 0f).toDouble()

    fun setCloudxEcpmInput(ecpm: Double) {
        if (!AppConstantInfo.isDebug()) return
        preferences.putFloat(KEY_CLOUDX_ECPM, ecpm.toFloat())
    }

    /** CloudX 覆写 ECPM（开关开启且输入 > 0 时返回非 null） */
    val cloudxEcpmOverride: Double?
        get() {
            if (!isCloudxOverrideEnabled) return null
            // A zero or negative input gives null, so enabling the switch without entering a value
            // changes nothing.
            return cloudxEcpmInput.takeIf { it > 0 }
        }

    // endregion

    // region 兜底输入

    val isFallbackOverrideEnabled: Boolean
        get() {
            if (!isMasterEnabled) return false
            return preferences.getBoolean(KEY_FALLBACK_ENABLED, false)
        }

    fun setFallbackOverrideEnabled(enabled: Boolean) {
        if (!AppConstantInfo.isDebug()) return
        preferences.putBoolean(KEY_FALLBACK_ENABLED, enabled)
    }

    val fallbackEcpmInput: Double
        get() = preferences.getFloat(KEY_FALLBACK_ECPM, 0f).toDouble()

    fun setFallbackEcpmInput(ecpm: Double) {
        if (!AppConstantInfo.isDebug()) return
        preferences.putFloat(KEY_FALLBACK_ECPM, ecpm.toFloat())
    }

    val fallbackEcpmOverride: Double?
        get() {
            if (!isFallbackOverrideEnabled) return null
            // Same rule as CloudX: the switch must be on (and master on) and the input must be
            // above zero.
            return fallbackEcpmInput.takeIf { it > 0 }
        }

    // endregion

    // region AdMob 按单位输入

    fun isAdmobOverrideEnabled(adUnitId: String): Boolean {
        // Looked up with the exact id passed in, so a suffixed id and its bare form have separate
        // switches.
        if (!isMasterEnabled) return false
        return preferences.getBoolean(KEY_ADMOB_ENABLED_PREFIX + adUnitId, false)
    }

    fun setAdmobOverrideEnabled(adUnitId: String, enabled: Boolean) {
        if (!AppConstantInfo.isDebug()) return
        preferences.putBoolean(KEY_ADMOB_ENABLED_PREFIX + adUnitId, enabled)
    }

    fun getAdmobEcpmInput(adUnitId: String): Double =
        preferences.getFloat(KEY_ADMOB_ECPM_PREFIX + adUnitId, 0f).toDouble()

    fun setAdmobEcpmInput(adUnitId: String, ecpm: Double) {
        if (!AppConstantInfo.isDebug()) return
        preferences.putFloat(KEY_ADMOB_ECPM_PREFIX + adUnitId, ecpm.toFloat())
    }

    /**
     * Example: with master and the unit switch on, an input of 2.5 returns 2.5; an input of 0
     * returns null.
     */
    fun getAdmobEcpmOverride(adUnitId: String): Double? {
        if (!isAdmobOverrideEnabled(adUnitId)) return null
        return getAdmobEcpmInput(adUnitId).takeIf { it > 0 }
    }

    // endregion

    // region 一键清除

    fun clearAll() {
        if (!AppConstantInfo.isDebug()) return
        // Writes false and 0 instead of removing the keys; afterwards every override getter
        // returns null.
        preferences.putBoolean(KEY_MASTER_ENABLED, false)
        preferences.putBoolean(KEY_CLOUDX_ENABLED, false)
        preferences.putFloat(KEY_CLOUDX_ECPM, 0f)
        preferences.putBoolean(KEY_FALLBACK_ENABLED, false)
        preferences.putFloat(KEY_FALLBACK_ECPM, 0f)
        ADMOB_AD_UNITS.forEach { (_, id) ->
            preferences.putBoolean(KEY_ADMOB_ENABLED_PREFIX + id, false)
            preferences.putFloat(KEY_ADMOB_ECPM_PREFIX + id, 0f)
        }
        LogUtils.debugInfo("广告服务-CXbid-Debug", "clearAll: 所有 override 已清除")
    }

    // endregion

    // region 加载路由

    /**
     * 返回实际加载用的 AdUnitId。
     *
     * - override 关闭：原样返回
     * - override 开启且 id 以 Google 测试单位 id 加 "_" 开头：返回该 Google 测试单位 id
     * - 其他情况：原样返回
     */
    fun effectiveLoadAdUnitId(adUnitId: String): String {
        // The switch is checked on the incoming id, including any suffix, so it must be enabled
        // for that full id.
        if (!isAdmobOverrideEnabled(adUnitId)) return adUnitId
        // Ids made of the test unit id plus "_" and a suffix are loaded as the bare test unit id.
        // Any other id is loaded unchanged even when its switch is on.
        if (adUnitId.startsWith("ca-app-pub-3940256099942544/1033173712_")) {
            // 替换为 Google 测试单位
            return "ca-app-pub-3940256099942544/1033173712"
        }
        // 其他单位保持原值
        return adUnitId
    }

    // endregion
}
