/*
 * Decides whether a discount subscription popup should appear and which offer it shows, either the
 * month or the year offer. All scheduling state lives in one key-value store. shouldShowPopup
 * first checks a lifetime limit of 8 popups, a limit of one popup per calendar day and whether any
 * offer is available. It then walks a round state machine, made of a round start time and a
 * shown-in-round counter, with waits of 24 and 48 hours counted from the start of the round.
 * recordPopupShown advances that state after a popup is displayed and stamps the start of a
 * 12-hour validity window, which getRemainingTimeMillis and isOfferActive read. Some checks also
 * write state: shouldShowPopup may reset the round, and isOfferActive may clear the current popup.
 */
package com.jalvofen.panda.ui.vip

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.qsViewModel
import com.jalvofen.panda.preference.MMKVGlobalPreferences
import com.jalvofen.panda.preference.Preferences

/**
 * Offer 弹窗管理器
 * 
 * 功能：
 * 1. 管理 Offer 弹窗显示逻辑（分组功能块）
 * 2. 管理 Offer 购买记录
 * 3. 处理弹窗节奏和冷静期
 * 4. 检查 Offer 可用性
 * 
 * 【功能块组织】
 * - 弹窗显示控制：是否显示、今日是否弹过、播放动画
 * - 弹窗状态管理：当前弹窗、剩余时间、激活状态
 * - 购买记录管理：记录购买、查询购买状态、重置数据
 * - Offer 可用性检查：产品可用、Offer 可用（仅判断不修改）
 * - UI 数据提供：类型、剩余时间、剩余小时
 * - 内部辅助函数：设置管理、存储操作
 */
object VipOfferPopupManager {
    
    // 弹窗类型（提供常量而非外部枚举）
    const val POPUP_TYPE_MONTH = "month"
    /**
     * These two strings are stored as the current popup type and are mapped to fixed offer IDs in
     * isOfferAvailable and isOfferActive; isOfferAvailable returns false for any other string.
     */
    const val POPUP_TYPE_YEAR = "year"
    
    // ========================================
    // 【内部辅助函数】设置和购买记录管理
    // ========================================
    // 说明：提供底层的存储访问和集合操作
    
    /**
     * 获取 Offer 持久化设置
     * 
     * @return billingData 对应的 MMKVGlobalPreferences 实例
     */
    fun getBillingPreferences(): MMKVGlobalPreferences {
        // Every key used by this object is read from and written to this same "billingData"
        // preference instance, which is looked up again on each call.
        return Preferences.getPreference(MMKVGlobalPreferences::class.java, "billingData")
    }
    
    /**
     * 获取已购买的 Offer ID 列表
     * 
     * @return 已购买的 Offer ID 集合
     */
    fun getPurchasedOfferIds(): Set<String> {
        // The purchased IDs are kept as one comma-joined string; a missing key and a null value
        // both read as "", which yields the empty set.
        val idsString = getBillingPreferences().getString("vip_offer_purchased_offer_ids", "") ?: ""
        return if (idsString.isEmpty()) {
            emptySet()
        } else {
            // Empty segments are dropped, so a stored "a,,b" gives the set {a, b}.
            idsString.split(",").filter { it.isNotEmpty() }.toSet()
        }
    }
    
    // ========================================
    // 【弹窗显示控制】是否显示、今日是否弹过、播放动画
    // ========================================
    
    /**
     * 是否应该显示弹窗
     * 
     * @return true 表示应该显示，false 表示不应显示
     * 
     * 判断逻辑：
     * 1. 次数达上限（≥8次）：不显示
     * 2. 今天弹过：不显示
     * 3. 没有可用 Offer：不显示
     * 4. 首次触发：
     *    - 如果月包可用：显示月包
     *    - 如果月包不可用但年包可用：显示年包
     * 5. 非首次触发：
     *    - 月包后冷静期 24 小时，年包后冷静期 48 小时（从轮次开始计算）
     * 6. 从未弹过月包时：直接弹月包，不等待冷静期
     * 7. 月包冷静期已过但年包不可用、月包可用：重置轮次
     * 8. 其他状态异常：重置轮次
     */
    fun shouldShowPopup(): Boolean {
        // 规则1：弹窗次数有限制，超过八次不再弹窗
        val totalCount = getTotalPopupCount()
        // recordPopupShown adds one per display, so no popup can follow the eighth. Only
        // resetPopupData sets the count back to zero; resetRound keeps it.
        if (totalCount >= 8) {
            LogUtils.debugInfo("VipOfferHelper", "弹窗次数已达上限：$totalCount")
            return false
        }
        
        // 规则2：一天之内最多弹一次
        if (!canShowPopupToday()) {
            LogUtils.debugInfo("VipOfferHelper", "今天已经弹过窗了")
            return false
        }
        
        // 检查 Offer 是否可用（如果都不可用就不显示）
        if (!hasAnyAvailableOffer()) {
            LogUtils.debugInfo("VipOfferHelper", "没有可用的营销 Offer，用户可能已购买所有优惠")
            return false
        }
        
        // The round state is a start time, where 0 means no round, and a counter that
        // recordPopupShown sets to 1 when a round opens and to 2 after a year popup.
        val prefs = getBillingPreferences()
        val roundStartTime = prefs.getLong("vip_offer_round_start_time", 0L)
        val shownInRound = prefs.getInt("vip_offer_popup_shown_in_round", 0)
        val now = System.currentTimeMillis()
        
        // 首次触发（弹月包）
        if (roundStartTime == 0L) {
            // 首次触发时，需要检查月包可用性
            if (isOfferAvailable(POPUP_TYPE_MONTH)) {
                LogUtils.debugInfo("VipOfferHelper", "首次触发，月包可用")
                return true
            } else {
                // 月包不可用，直接进入年包
                if (isOfferAvailable(POPUP_TYPE_YEAR)) {
                    LogUtils.debugInfo("VipOfferHelper", "首次触发，月包不可用但年包可用")
                    return true
                }
                LogUtils.debugInfo("VipOfferHelper", "首次触发，但没有可用 Offer")
                return false
            }
        }
        
        // Integer division truncates, so 23h59m since the round started gives 23 and the 24-hour
        // wait is not yet over.
        val hoursSinceStart = (now - roundStartTime) / (1000 * 60 * 60)
        
        // Values other than 0, 1 and 2 fall to the else branch, which resets the round.
        when (shownInRound) {
            0 -> {
                // 从未弹过月包，直接允许弹月包（不等待冷静期，但月包后需要24小时冷静期才能弹年包）
                // 需要检查月包可用性
                if (isOfferAvailable(POPUP_TYPE_MONTH)) {
                    LogUtils.debugInfo("VipOfferHelper", "月包还未显示且可用")
                    return true
                } else {
                    // 月包不可用，直接进入年包
                    if (isOfferAvailable(POPUP_TYPE_YEAR)) {
                        LogUtils.debugInfo("VipOfferHelper", "月包不可用，直接显示年包")
                        return true
                    }
                    LogUtils.debugInfo("VipOfferHelper", "月包和年包都不可用")
                    return false
                }
            }
            // The round opened with the first popup and is waiting for the year offer, which may
            // show only once 24 hours have passed since the round started.
            1 -> {
                // 月包后的冷静期（24 小时）
                if (hoursSinceStart >= 24) {
                    // 月包冷静期已过，检查年包是否可用
                    if (isOfferAvailable(POPUP_TYPE_YEAR)) {
                        LogUtils.debugInfo("VipOfferHelper", "月包冷静期已过（${hoursSinceStart}h），年包可用")
                        return true
                    } else {
                        // 如果年包不可用，但月包可用，重置轮次进入下一轮
                        if (isOfferAvailable(POPUP_TYPE_MONTH)) {
                            LogUtils.debugInfo("VipOfferHelper", "月包冷静期已过，年包不可用，但月包可用，重置轮次进入下一轮")
                            // Setting the start time to 0 makes the next recordPopupShown open a
                            // fresh round with the counter at 1, so the month popup shown now
                            // counts as the first of that round.
                            resetRound()
                            return true
                        } else {
                            LogUtils.debugInfo("VipOfferHelper", "月包冷静期已过，但年包和月包都不可用")
                            return false
                        }
                    }
                } else {
                    // 月包冷静期还没到，不显示年包
                    LogUtils.debugInfo("VipOfferHelper", "月包冷静期中（${hoursSinceStart}h/24h），还需等待${24-hoursSinceStart}小时")
                    return false
                }
            }
            // The 48 hours count from the round start, not from the year popup. Example: month at
            // hour 0 and year at hour 30 allow the next popup at hour 48, only 18 hours after the
            // year popup.
            2 -> {
                // 年包冷静期，等待 48 小时（从轮次开始计算），不弹月包
                if (hoursSinceStart >= 48) {
                    // 当前轮次结束，下一轮取决于 Offer 可用性
                    LogUtils.debugInfo("VipOfferHelper", "年包冷静期已过（${hoursSinceStart}h），检查下一轮")
                    // No state changes here; because the counter is 2, the next recordPopupShown
                    // starts a new round.
                    return hasAnyAvailableOffer()
                } else {
                    LogUtils.debugInfo("VipOfferHelper", "年包冷静期中（${hoursSinceStart}h/48h），还需等待${48-hoursSinceStart}小时")
                    return false
                }
            }
            else -> {
                // 状态异常，重置并重新开始
                LogUtils.debugInfo("VipOfferHelper", "状态异常（popupShownInRound=$shownInRound），重置轮次")
                // The reset happens before the availability check, so the round is cleared even
                // when the method then returns false.
                resetRound()
                // 重置后检查可用性
                return hasAnyAvailableOffer()
            }
        }
    }
    
    /**
     * 检查今天是否已经弹过窗
     * 
     * @return true 表示今天未弹窗，false 表示今天已弹窗
     */
    fun canShowPopupToday(): Boolean {
        val prefs = getBillingPreferences()
        val lastPopupDate = prefs.getString("vip_offer_last_popup_date", "") ?: ""
        // SimpleDateFormat uses the device's default time zone, so the limit is per local calendar
        // date: popups at 23:59 and at 00:01 the next day are both allowed.
        val dateFormat = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US)
        val currentDate = dateFormat.format(java.util.Date())
        
        // An empty stored date never equals a formatted yyyyMMdd string, so this returns true
        // until the first popup is recorded.
        val canShow = lastPopupDate != currentDate
        if (!canShow) {
            LogUtils.debugInfo("VipOfferHelper", "今天已弹过窗（$lastPopupDate），不能再弹")
        }
        return canShow
    }
    
    /**
     * 检查是否应该播放首页入口动画
     * 
     * @return true 表示应该播放，false 表示不应播放
     */
    fun shouldPlayEntryAnimation(): Boolean {
        // The flag is set by markShouldPlayEntryAnimation and cleared by clearEntryAnimationFlag;
        // it is false until it is first set.
        return getBillingPreferences().getBoolean("should_play_marketing_entry_animation", false)
    }
    
    // ========================================
    // 【弹窗状态管理】当前弹窗、剩余时间
    // ========================================
    
    /**
     * 记录弹窗已显示
     * 
     * @param popupType 弹窗类型
     */
    fun recordPopupShown(popupType: String) {
        // Call this once per displayed popup. It updates the day stamp and total count that
        // shouldShowPopup checks next, and the current-popup fields that the validity window uses.
        val prefs = getBillingPreferences()
        val now = System.currentTimeMillis()
        
        // 更新弹窗日期（用于规则2：一天之内最多弹一次）
        val dateFormat = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US)
        val currentDate = dateFormat.format(java.util.Date())
        prefs.putString("vip_offer_last_popup_date", currentDate)
        
        // 更新弹窗总次数（用于规则1：弹窗次数有限制）
        val totalCount = getTotalPopupCount()
        prefs.putInt("vip_offer_total_popup_count", totalCount + 1)
        
        // 轮次逻辑
        val roundStartTime = prefs.getLong("vip_offer_round_start_time", 0L)
        val shownInRound = prefs.getInt("vip_offer_popup_shown_in_round", 0)
        
        // A round opens whatever the popup type. If the first trigger shows the year offer because
        // the month offer is unavailable, the counter still becomes 1, and after 24 hours branch 1
        // of shouldShowPopup tests the year offer again.
        if (roundStartTime == 0L || shownInRound == 2) {
            // 开始新一轮
            prefs.putLong("vip_offer_round_start_time", now)
            prefs.putInt("vip_offer_popup_shown_in_round", 1)
            LogUtils.debugInfo("VipOfferHelper", "开始新一轮，记录轮次开始时间：$now")
        } else if (shownInRound == 1 && popupType == POPUP_TYPE_YEAR) {
            prefs.putInt("vip_offer_popup_shown_in_round", 2)
            LogUtils.debugInfo("VipOfferHelper", "显示年包，本轮完成")
        }
        
        // 更新当前弹窗状态
        prefs.putString("vip_offer_current_popup_type", popupType)
        // This timestamp starts the 12-hour window measured by getRemainingTimeMillis and
        // isOfferActive.
        prefs.putLong("vip_offer_current_popup_start_time", now)
        
        LogUtils.debugInfo("VipOfferHelper", "记录弹窗显示：类型=$popupType, 总次数=${totalCount + 1}, 轮次内次数=${prefs.getInt("vip_offer_popup_shown_in_round", 0)}")
    }
    
    // ========================================
    // 【购买记录管理】记录购买、查询购买状态
    // ========================================
    
    /**
     * 记录 Offer 已购买
     * 
     * @param offerId Offer ID
     */
    fun recordOfferPurchased(offerId: String) {
        val prefs = getBillingPreferences()
        // Because the IDs are held in a set, recording the same ID twice still leaves a single
        // entry.
        val purchasedIds = getPurchasedOfferIds().toMutableSet()
        purchasedIds.add(offerId)
        val idsString = purchasedIds.joinToString(",")
        prefs.putString("vip_offer_purchased_offer_ids", idsString)
        LogUtils.debugInfo("VipOfferHelper", "记录已购买 Offer: $offerId, 总计: ${purchasedIds.size}个")
    }
    
    /**
     * 检查 Offer 是否已购买（本地记录）
     * 
     * @param offerId Offer ID
     * @return true 表示已购买，false 表示未购买
     */
    fun isOfferPurchased(offerId: String): Boolean {
        val purchasedIds = getPurchasedOfferIds()
        val localPurchased = offerId in purchasedIds
        
        if (localPurchased) {
            LogUtils.debugInfo("VipOfferHelper", "本地记录显示 $offerId 已购买")
        }
        
        return localPurchased
    }
    
    /**
     * 重置弹窗数据
     */
    fun resetPopupData() {
        // The purchase list and the entry-animation flag are left unchanged; clearPurchaseHistory
        // and clearEntryAnimationFlag reset those separately.
        val prefs = getBillingPreferences()
        prefs.putLong("vip_offer_round_start_time", 0L)
        prefs.putInt("vip_offer_popup_shown_in_round", 0)
        prefs.putInt("vip_offer_total_popup_count", 0)
        prefs.putString("vip_offer_last_popup_date", "")
        prefs.putString("vip_offer_current_popup_type", "")
        prefs.putLong("vip_offer_current_popup_start_time", 0L)
        LogUtils.debugInfo("VipOfferHelper", "重置弹窗数据")
    }
    
    // ========================================
    // 【Offer 可用性检查】产品可用、Offer 可用（仅判断不修改）
    // ========================================
    
    /**
     * 检查 Offer 是否可用
     * 
     * 判断 Offer 是否可用（检查本地记录、远端数据、本地缓存）
     * 
     * @param offerType 弹窗类型（month/year）
     * @return true 表示可用，false 表示不可用
     */
    fun isOfferAvailable(offerType: String): Boolean {
        // 确定要检查的 offerId（固定值）
        val offerId = when (offerType) {
            POPUP_TYPE_MONTH -> "monthly-us-low-first-discount"
            POPUP_TYPE_YEAR -> "annual-us-low-tryout"
            else -> return false
        }
        
        // 首先检查本地购买记录
        val isPurchased = isOfferPurchased(offerId)
        // A local purchase record overrides any product data, so a purchased offer stays
        // unavailable even if the store still lists it.
        if (isPurchased) {
            LogUtils.debugInfo("VipOfferHelper", "$offerType Offer 已在本地记录为已购买")
            return false
        }
        
        // 如果本地没有记录，检查远端数据
        // 通过 qsViewModel.availableProducts 判断实时可用性
        val availableProducts = qsViewModel.availableProducts
        // Products without store details or without subscription offer details count as not
        // matching.
        val remoteAvailable = availableProducts.any { product ->
            val details = product.storeDetails ?: return@any false
            val offerDetails = details.subscriptionOfferDetails ?: return@any false
            // 检查是否包含该 offerId
            offerDetails.any { it.offerId == offerId }
        }
        
        // A remote match returns at once and skips parsing the cached JSON.
        if (remoteAvailable) {
            LogUtils.debugInfo("VipOfferHelper", "远端数据中找到 $offerType Offer: $offerId")
            return true
        }
        
        // 如果远端数据没找到，检查本地数据
        val localProducts = qsViewModel.localAvailableProducts
        // Each cached product's JSON is parsed into a map. A parse failure, or an entry that is
        // null or not a map, throws inside the try, so that product counts as false.
        val hasLocalOffer = localProducts.any { productData ->
            try {
                val storeDetailsMap = GsonUtils.fromJson<Map<String, Any>>(
                    productData.storeDetailsJson,
                    object : TypeToken<Map<String, Any>>() {}.type
                ) ?: return@any false
                val subscriptionOfferDetails = storeDetailsMap["subscriptionOfferDetails"] as? List<*> ?: return@any false
                subscriptionOfferDetails.any { offerRaw ->
                    (offerRaw as Map<*, *>)["offerId"] as? String == offerId
                }
            } catch (e: Exception) {
                LogUtils.debugInfo("VipOfferHelper", "解析本地数据异常：${e.message}")
                false
            }
        }
        
        LogUtils.debugInfo("VipOfferHelper", "$offerType Offer 可用性：实时=$remoteAvailable, 本地=$hasLocalOffer")
        // At this point the remote check has failed, so the result depends only on the cached
        // data; remoteAvailable is only logged.
        return hasLocalOffer
    }
    
    /**
     * 检查营销 Offer 是否可用（月包或年包）
     * 
     * @return true 表示可用，false 表示不可用
     */
    fun hasAnyAvailableOffer(): Boolean {
        // Both offers are evaluated with no short-circuit, so every call runs two full
        // availability checks.
        val hasMonthOffer = isOfferAvailable(POPUP_TYPE_MONTH)
        val hasYearOffer = isOfferAvailable(POPUP_TYPE_YEAR)
        
        LogUtils.debugInfo("VipOfferHelper", "可用 Offer 检查：月包=$hasMonthOffer, 年包=$hasYearOffer")
        return hasMonthOffer || hasYearOffer
    }
    
    // ========================================
    // 【UI 数据提供】类型、剩余时间、剩余小时
    // ========================================
    
    /**
     * 获取当前弹窗类型
     * 
     * @return 弹窗类型（month/year）
     */
    fun getCurrentPopupType(): String {
        val prefs = getBillingPreferences()
        
        // 如果还在弹窗有效期内，使用当前类型
        if (isOfferActive()) {
            // While a popup is inside its 12-hour window, its stored type is kept. isOfferActive
            // returns false and clears the state once that type has been purchased, and then the
            // code below chooses the type.
            val currentType = prefs.getString("vip_offer_current_popup_type", "") ?: ""
            if (currentType.isNotEmpty()) {
                LogUtils.debugInfo("VipOfferHelper", "当前有活动中的弹窗，类型：$currentType")
                return currentType
            }
        }

        // The round check below passes only when a round has started and the counter is exactly 1.
        val shownInRound = prefs.getInt("vip_offer_popup_shown_in_round", 0)
        val roundStartTime = prefs.getLong("vip_offer_round_start_time", 0L)

        // 轮次内已显示月包，处理年包
        if (roundStartTime != 0L && shownInRound != 0 && shownInRound < 2) {
            // 已显示月包（冷静期中或已过）- 直接返回年包类型
            if (shownInRound == 1) {
                // 月包后：直接返回 year，让弹窗立即显示年包
                if (isOfferAvailable(POPUP_TYPE_YEAR)) {
                    LogUtils.debugInfo("VipOfferHelper", "月包已显示，当前应显示：年包")
                } else {
                    LogUtils.debugInfo("VipOfferHelper", "年包不可用")
                }
                // The year type is returned whether or not the year offer is available; the check
                // above only chooses which message is logged.
                return POPUP_TYPE_YEAR
            }
            // 其他轮次值：返回月包
            return POPUP_TYPE_MONTH
        }
        
        // 优先检查月包可用性，不可用时再检查年包
        if (isOfferAvailable(POPUP_TYPE_MONTH)) {
            LogUtils.debugInfo("VipOfferHelper", "当前应显示：月包")
            return POPUP_TYPE_MONTH
        } else if (isOfferAvailable(POPUP_TYPE_YEAR)) {
            LogUtils.debugInfo("VipOfferHelper", "月包不可用，当前应显示：年包")
            return POPUP_TYPE_YEAR
        } else {
            // 都不可用，返回默认类型（但 shouldShowPopup 会判断为不显示）
            LogUtils.debugInfo("VipOfferHelper", "没有可用的 Offer")
            // When neither offer is available, month is returned as the fallback type.
            return POPUP_TYPE_MONTH
        }
    }
    
    /**
     * 获取当前弹窗的剩余时间（毫秒）
     * 
     * @return 剩余时间（毫秒），如果失效返回 0
     */
    fun getRemainingTimeMillis(): Long {
        val prefs = getBillingPreferences()
        val startTime = prefs.getLong("vip_offer_current_popup_start_time", 0L)
        
        // A start time of 0 means no popup has been recorded, or clearCurrentOfferState or
        // resetPopupData has cleared it.
        if (startTime == 0L) {
            return 0L
        }
        
        // 12 hours is 43,200,000 ms; for a popup shown 3 hours ago this method returns 32,400,000.
        val validityPeriod = 12 * 60 * 60 * 1000L // 12 小时
        val elapsed = System.currentTimeMillis() - startTime
        
        return if (elapsed < validityPeriod) {
            validityPeriod - elapsed
        } else {
            0L
        }
    }
    
    /**
     * 获取当前弹窗的剩余时间（小时，用于显示）
     * 
     * @return 剩余小时数，如果失效返回 0
     */
    fun getRemainingValidHours(): Long {
        // Truncates, so 11h59m remaining shows as 11 and anything under one hour shows as 0.
        return getRemainingTimeMillis() / (60 * 60 * 1000)
    }
    
    /**
     * 检查当前弹窗是否在有效期内
     * 
     * @return true 表示有效，false 表示失效
     * 
     * 注意：如果当前弹窗类型对应的 offer 已购买，会清除当前弹窗状态并返回 false
     */
    fun isOfferActive(): Boolean {
        // This check can change state: it clears the current popup when that popup's offer has
        // been purchased.
        val prefs = getBillingPreferences()
        val startTime = prefs.getLong("vip_offer_current_popup_start_time", 0L)
        
        if (startTime == 0L) {
            return false
        }
        
        // 首先检查当前弹窗类型是否已购买
        val currentType = prefs.getString("vip_offer_current_popup_type", "") ?: ""
        if (currentType.isNotEmpty()) {
            // 检查当前类型是否已购买
            val offerId = when (currentType) {
                POPUP_TYPE_MONTH -> "monthly-us-low-first-discount"
                POPUP_TYPE_YEAR -> "annual-us-low-tryout"
                else -> null
            }
            // After the clear, getRemainingTimeMillis also returns 0 and getCurrentPopupType falls
            // back to round logic.
            if (offerId != null && isOfferPurchased(offerId)) {
                LogUtils.debugInfo("VipOfferHelper", "检测到当前类型 $currentType 已购买，清除状态并返回 false")
                clearCurrentOfferState()
                return false
            }
        }
        
        // floor(elapsed / 1h) < 12 holds exactly when elapsed < 12h, so this agrees with
        // getRemainingTimeMillis being above zero.
        val hoursElapsed = (System.currentTimeMillis() - startTime) / (1000 * 60 * 60)
        val isActive = hoursElapsed < 12
        
        LogUtils.debugInfo("VipOfferHelper", "判断优惠是否在有效期内：hoursElapsed=$hoursElapsed, $isActive")
        return isActive
    }
    
    /**
     * 清除当前弹窗相关状态（用于购买后清除）
     */
    fun clearCurrentOfferState() {
        // Only the 12-hour window fields are cleared; the round state, the counts and the purchase
        // list stay as they are.
        val prefs = getBillingPreferences()
        prefs.putLong("vip_offer_current_popup_start_time", 0L)
        prefs.putString("vip_offer_current_popup_type", "")
        LogUtils.debugInfo("VipOfferHelper", "已清除当前弹窗状态")
    }
    
    /**
     * 清除首页入口动画标记
     */
    fun clearEntryAnimationFlag() {
        val prefs = getBillingPreferences()
        prefs.putBoolean("should_play_marketing_entry_animation", false)
        LogUtils.debugInfo("VipOfferHelper", "清除首页入口动画标记")
    }
    
    /**
     * 清除所有购买记录
     */
    fun clearPurchaseHistory() {
        val prefs = getBillingPreferences()
        // Once this is cleared, isOfferAvailable relies only on product data, so purchased offers
        // can become available again.
        prefs.putString("vip_offer_purchased_offer_ids", "")
        LogUtils.debugInfo("VipOfferHelper", "已清除所有购买记录")
    }
    
    /**
     * 重置轮次
     */
    fun resetRound() {
        val prefs = getBillingPreferences()
        // The total count and the day stamp are kept, so a round reset gets around neither the
        // 8-popup limit nor the one-per-day limit.
        prefs.putLong("vip_offer_round_start_time", 0L)
        prefs.putInt("vip_offer_popup_shown_in_round", 0)
        LogUtils.debugInfo("VipOfferHelper", "重置轮次")
    }
    
    /**
     * 标记需要播放首页入口动画
     */
    fun markShouldPlayEntryAnimation() {
        val prefs = getBillingPreferences()
        // shouldPlayEntryAnimation reads this flag, and it stays true until
        // clearEntryAnimationFlag sets it to false.
        prefs.putBoolean("should_play_marketing_entry_animation", true)
        LogUtils.debugInfo("VipOfferHelper", "标记需要播放首页入口动画")
    }
    
    /**
     * 获取总弹窗次数
     */
    fun getTotalPopupCount(): Int {
        // Defaults to 0 when nothing has been recorded; recordPopupShown adds to it and
        // resetPopupData sets it back to 0.
        return getBillingPreferences().getInt("vip_offer_total_popup_count", 0)
    }
    
}
