package com.jalvofen.panda.ui.ocr

import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.app.util.ThirdPartyModelUsageTracker
import com.jalvofen.panda.app.util.ThirdPartyModelUsageTracker.ExperimentConfig
import com.jalvofen.panda.preference.MMKVGlobalPreferences
import com.jalvofen.panda.preference.Preferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/*
 * The OCR page's daily trials for free users, kept like the follow-up trial: the distinct question
 * ids of today in their own storage, locked once two questions have used the trial.
 */

/** 第三方模型试用（OCR 页选择模型） */
val ThirdPartyModelUsageTracker.MORE_MODEL_TRY_CONFIG: ExperimentConfig
    get() = ExperimentConfig(storageKey = "checkMoreModelUsage")

/** 整页拍（第1/N张）试用 */
private val MORE_PHOTO_TRY_CONFIG = ExperimentConfig(storageKey = "checkMorePhotoUsage")

private fun todayIds(config: ExperimentConfig): Set<String> =
    Preferences.getPreference(MMKVGlobalPreferences::class.java, config.storageKey)
        .getStringSet("third_party_model_question_ids_daily_${SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())}", emptySet())
        ?.filterNotNull()?.toSet() ?: emptySet()

/** 记录第三方模型试用；返回 true 表示记录后达到每日上限 */
fun ThirdPartyModelUsageTracker.recordUsage(sessionId: String, modelName: String, config: ExperimentConfig): Boolean =
    recordFollowupUsage(sessionId, config)

/** 今日已有 2 道其他题目试用过第三方模型时锁定 */
fun ThirdPartyModelUsageTracker.shouldLockThirdPartyModels(questionId: String): Boolean {
    if (CacheUtil.isPlusUser()) return false
    val ids = todayIds(MORE_MODEL_TRY_CONFIG)
    return ids.size >= 2 && questionId !in ids
}

/** 记录一次整页拍提交 */
fun ThirdPartyModelUsageTracker.recordMorePhotoUsage(questionId: String): Boolean =
    recordFollowupUsage(questionId, MORE_PHOTO_TRY_CONFIG)

/** 今日整页拍试用已满 2 道题时锁定 */
fun ThirdPartyModelUsageTracker.shouldLockMorePhoto(): Boolean =
    !CacheUtil.isPlusUser() && todayIds(MORE_PHOTO_TRY_CONFIG).size >= 2
