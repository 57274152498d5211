/*
 * Counts, per day, the distinct question IDs a non-plus user has asked follow-ups on, and locks
 * follow-ups once two distinct questions are used. recordFollowupUsage adds an ID to today's set
 * in the configured MMKV storage. shouldLockFollowup always reads the same daily key from
 * FOLLOWUP_PURCHASE_CONFIG's storage, so the two agree only when recording uses that config. Both
 * first run a once-per-day purge of older daily sets, tracked by a last_clean_date entry in each
 * storage.
 */
package com.jalvofen.panda.app.util

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.preference.MMKVGlobalPreferences
import com.jalvofen.panda.preference.Preferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 第三方模型试用跟踪器
 * 用于跟踪用户对第三方模型的每日使用情况（按配置的存储名独立计算）
 * 限制每日使用2道题，超过后锁定追问按钮
 */
object ThirdPartyModelUsageTracker {

    /**
     * 实验配置类，指定记录使用情况的MMKV存储名
     *
     * @param storageKey MMKVGlobalPreferences使用的存储名
     */
    data class ExperimentConfig(
        val storageKey: String
    )

    /**
     * 追问购买配置
     * MMKV key：checkAskVipUsage
     */
    const val MM_KV_ASK_TRY_NAME = "checkAskVipUsage"
    /**
     * Default storage, and the only one shouldLockFollowup reads.
     */
    val FOLLOWUP_PURCHASE_CONFIG = ExperimentConfig(
        storageKey = MM_KV_ASK_TRY_NAME
    )

    /**
     * 记录追问使用（同一道题不重复记录）
     * - 如果题目已在集合中，不记录（避免重复计数）
     * - 如果题目不在集合中，记录为新题目
     *
     * @param questionId 题目ID（如果题目已在集合中，不记录）
     * @param config 实验配置
     * @return true表示记录了新题目且达到限制，false表示已存在、未达到限制或为plus用户
     */
    fun recordFollowupUsage(questionId: String, config: ExperimentConfig): Boolean {
        // plus用户跳过
        if (CacheUtil.isPlusUser()) {
            return false
        }

        // Returns true only on the call whose new ID brings today's count to two or more, so
        // callers learn the moment the limit is reached.
        return recordDailyUsage(questionId, config)
    }

    /**
     * 清理2~7天前的每日记录（每天只执行一次）
     */
    private fun cleanOldDailyData(prefs: MMKVGlobalPreferences, today: String) {
        val lastCleanDate = prefs.getString("last_clean_date", "")
        if (lastCleanDate == today) {
            return
        }
        
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        
        try {
            val todayDate = dateFormat.parse(today)
            if (todayDate != null) {
                // Removes only the sets for two to seven days back, keeping yesterday's set. If
                // today is day D, keys for D-2 through D-7 are removed, and dates older than that
                // are never visited.
                for (i in 2..7) {
                    // Steps back in whole 24-hour periods; i*24*60*60 stays small as an Int before
                    // the multiply by 1000L widens it to Long.
                    val daysAgo = Date(todayDate.time - i * 24 * 60 * 60 * 1000L)
                    val dateKey = dateFormat.format(daysAgo)
                    prefs.remove("third_party_model_question_ids_daily_$dateKey")
                }
            }
        } catch (e: Exception) {
            LogUtils.debugInfo("ThirdPartyModelUsageTracker", "cleanOldDailyData error: ${e.message}")
        }
        
        // Written even after a parse failure, so the purge is not retried that day.
        prefs.putString("last_clean_date", today)
    }

    private fun openPreferences(storageKey: String): MMKVGlobalPreferences {
        return Preferences.getPreference(MMKVGlobalPreferences::class.java, storageKey)
    }

    private fun getTodayDate(): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return dateFormat.format(Date())
    }

    /**
     * 记录每日使用（内部方法）
     * 
     * 使用每日集合来统计ID数量
     * 
     * @param questionId 题目ID（如果题目已在今日集合中，不记录）
     * @param config 实验配置
     * @return true表示达到限制（使用量>=2），false表示未达到限制或题目已记录
     */
    private fun recordDailyUsage(questionId: String, config: ExperimentConfig): Boolean {
        val prefs = openPreferences(config.storageKey)
        val today = getTodayDate()
        cleanOldDailyData(prefs, today)

        val todayKey = "third_party_model_question_ids_daily_$today"

        // Nulls are dropped, and a missing key yields an empty set.
        val questionIds = prefs.getStringSet(todayKey, emptySet())?.filterNotNull()?.toSet() ?: emptySet()
        if (questionIds.contains(questionId)) {
            return false
        }

        val updated = HashSet(questionIds)
        updated.add(questionId)
        prefs.putStringSet(todayKey, updated)

        LogUtils.debugInfo("ThirdPartyModelUsageTracker", "recordDailyUsage: 今日已使用=${updated.size}/2")

        // Example: today's set is {A}, and recording B stores {A, B}, size 2, returning true.
        // Recording A again returns false at the contains check.
        return updated.size >= 2
    }

    /**
     * 检查追问按钮是否应该被锁定
     * 
     * 规则：
     * - 检查今日使用的唯一问题ID数量
     * - 如果今日>=2道题且当前题目不在其中，锁定追问按钮
     * 
     * @param questionId 当前题目ID
     * @return true表示锁定，false表示可以追问
     */
    fun shouldLockFollowup(questionId: String): Boolean {
        // plus用户不锁定
        if (CacheUtil.isPlusUser()) {
            return false
        }

        val prefs = openPreferences(FOLLOWUP_PURCHASE_CONFIG.storageKey)
        val today = getTodayDate()
        cleanOldDailyData(prefs, today)

        val todayKey = "third_party_model_question_ids_daily_$today"

        val questionIds = prefs.getStringSet(todayKey, emptySet())?.filterNotNull()?.toSet() ?: emptySet()
        // Questions already counted today stay open past the limit. With {A, B}, A or B gives
        // false and C gives true. With only {A}, every ID gives false.
        val isLocked = questionIds.size >= 2 && !questionIds.contains(questionId)

        LogUtils.debugInfo("ThirdPartyModelUsageTracker", "shouldLockFollowup: isLocked=$isLocked, 今日已使用=${questionIds.size}/2, questionId=$questionId")

        return isLocked
    }
}
