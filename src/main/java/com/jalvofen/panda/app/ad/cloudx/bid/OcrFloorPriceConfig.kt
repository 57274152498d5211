package com.jalvofen.panda.app.ad.cloudx.bid

import com.jalvofen.libbase.appContext
import com.jalvofen.panda.app.ad.manager.AdUnitIds
import com.jalvofen.panda.app.util.DeviceUtil
import java.util.Locale

/**
 * OCR 位底价表：按国家分档（[Tier]），给出各 AdMob 分桶的估算 eCPM、CloudX 的底价，
 * 以及按 session floor 选取要请求的 AdMob ad unit。
 */
object OcrFloorPriceConfig {

    /** 国家分档；[factor] 乘到 T1 价格表上。 */
    enum class Tier(val factor: Double) { T1(1.0), T2(0.5), T3(0.25) }

    private val tier1Countries = setOf("US", "CA", "GB", "AU", "NZ", "DE", "FR", "NL", "CH", "NO", "SE", "DK", "JP", "KR", "SG", "IE")
    private val tier2Countries = setOf("ES", "IT", "PT", "BE", "AT", "FI", "IL", "AE", "SA", "HK", "TW", "PL", "CZ", "BR", "MX")

    /** 兜底插页（InterstitialAdHelper）的 ad unit。 */
    val FALLBACK_AD_UNIT_ID: String get() = AdUnitIds.INTERSTITIALS_AD_ID

    /** 当前设备所在国家的分档，进程内首次读取时确定。 */
    val currentTier: Tier by lazy {
        val country = DeviceUtil.getCountryFromLocation(appContext).uppercase(Locale.ROOT)
        when (country) {
            in tier1Countries -> Tier.T1
            in tier2Countries -> Tier.T2
            else -> Tier.T3
        }
    }

    /** T1 价格表（eCPM，USD）：A1 > B1 > A3 > B2 > A5。 */
    private val t1Ecpm: Map<String, Double>
        get() = mapOf(
            AdUnitIds.OCR_A1 to 12.0,
            AdUnitIds.OCR_B1 to 8.0,
            AdUnitIds.OCR_A3 to 5.0,
            AdUnitIds.OCR_B2 to 3.0,
            AdUnitIds.OCR_A5 to 1.5,
        )

    private const val T1_CLOUDX_FLOOR = 4.0

    /** CloudX 无 load 值时的估算 eCPM。 */
    val cloudxFloor: Double get() = T1_CLOUDX_FLOOR * currentTier.factor

    /** AdMob 分桶的估算 eCPM；不在表内的 id 按最低桶估算。 */
    fun estimateAdmobEcpm(adUnitId: String): Double {
        val table = t1Ecpm
        return (table[adUnitId] ?: table.values.min()) * currentTier.factor
    }

    /**
     * 按 floor 选取要串行请求的 AdMob id（估算 eCPM 从高到低）：
     * 无 floor 时全部请求；否则只请求估算不低于 floor 的；都低于 floor 时只请求最高的一个。
     */
    fun selectAdmobAdUnitIds(floor: Double?): List<String> {
        val sorted = t1Ecpm.keys.associateWith { estimateAdmobEcpm(it) }.entries
            .sortedWith(DescendingEntryComparator<String>())
            .map { it.key }
        if (floor == null) return sorted
        val atOrAbove = sorted.filter { estimateAdmobEcpm(it) >= floor }
        return atOrAbove.ifEmpty { sorted.take(1) }
    }
}
