package com.jalvofen.panda.app.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalvofen.panda.data.model.bean.SubscriptionInfo
import com.jalvofen.panda.data.model.bean.UserInfo
import com.jalvofen.panda.preference.MMKVGlobalPreferences
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.user.manager.UserManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * App flags and small caches kept in preferences. Device-wide values (install time, first open,
 * review prompts, question counters) live in the global file; per-user values (plus status, coins,
 * balance, flash deal) in the current user's file, under the keys DataMigrationManager fills.
 * Several values can be read both as a property and as a function, as callers do.
 */
object CacheUtil {
    private val global get() = Preferences.global
    private val current get() = Preferences.current
    private val gson = Gson()

    /** A product cached under its id; productType is "subs" or "inapp". */
    data class Product(val productId: String = "", val productType: String = "")

    // ---- user and plus status ----

    /** The stored user, null before any sign-in. */
    val user: UserInfo? get() = UserManager.userInfoData

    /** Plus through a Qonversion (Play) entitlement, as last stored by [setIsPlusUser]. */
    fun isQonversionPlusUser(): Boolean = current.getBoolean("isPlusUser", false)

    fun setIsPlusUser(isPlus: Boolean) = current.putBoolean("isPlusUser", isPlus)

    /** Plus through the backend's subscription record: a record that has not expired. */
    fun isBackendPlusUser(info: SubscriptionInfo? = getBackendSubscriptionInfo()): Boolean =
        info != null && !info.isExpired

    fun getBackendSubscriptionInfo(): SubscriptionInfo? =
        current.getString("backendSubscriptionInfo", null)?.takeIf { it.isNotEmpty() }
            ?.let { runCatching { gson.fromJson(it, SubscriptionInfo::class.java) }.getOrNull() }

    /** Null removes the stored record. */
    fun setBackendSubscriptionInfo(info: SubscriptionInfo?) =
        current.putString("backendSubscriptionInfo", info?.let { gson.toJson(it) })

    /** Plus by either source. */
    val isPlusUser: Boolean
        @JvmName("isPlusUserValue") get() = isQonversionPlusUser() || isBackendPlusUser()

    fun isPlusUser(): Boolean = isPlusUser

    // ---- coins and balance ----

    var isUserHasOpenCoinsMode: Boolean
        @JvmName("isUserHasOpenCoinsModeValue") get() = current.getBoolean("hasOpenCoinsMode", false)
        set(value) = current.putBoolean("hasOpenCoinsMode", value)

    fun isUserHasOpenCoinsMode(): Boolean = isUserHasOpenCoinsMode

    var isUserHasPurchase: Boolean
        get() = current.getBoolean("userHasPurchase", false)
        set(value) = current.putBoolean("userHasPurchase", value)

    var coinsCount: Int
        get() = current.getInt("coinsCount", 0)
        set(value) = current.putInt("coinsCount", value)

    /** Coins one solve costs in coin mode. */
    val diamondRuleConsumCoins: Int get() = current.getInt("consumCoins", 10)

    /** Balance one scan costs. */
    val diamondRuleConsumScan: Int get() = current.getInt("consumScan", 10)

    /** The server's balance; 0 when unknown or not a number. */
    val balance: Int get() = current.getString("balanceCount", null)?.toIntOrNull() ?: 0

    fun setBalance(balance: String) = current.putString("balanceCount", balance)

    /** The day (yyyyMMdd) the first rewarded ad of the day was watched. */
    fun setUserEarnedReward() = current.putInt("userEarnedReward", today())

    /** True until a first rewarded ad is recorded for today. */
    fun isFirstUserEarnedReward(): Boolean = current.getInt("userEarnedReward", 0) != today()

    private fun today(): Int = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date()).toInt()

    var flashDealEndTime: Long
        get() = current.getLong("flashDealEndTime", 0L)
        set(value) = current.putLong("flashDealEndTime", value)

    fun getSubsProducts(): Map<String, Product> = products("subs")

    fun getInAppProducts(): Map<String, Product> = products("inapp")

    private fun products(key: String): Map<String, Product> =
        Preferences.currentSub.getString(key, null)?.takeIf { it.isNotEmpty() }?.let {
            runCatching { gson.fromJson<Map<String, Product>>(it, object : TypeToken<Map<String, Product>>() {}.type) }.getOrNull()
        } ?: emptyMap()

    /** Resets what the US payment-model experiment counted: the daily follow-up usage. */
    fun clearUSExperimentData() =
        Preferences.getPreference(MMKVGlobalPreferences::class.java, ThirdPartyModelUsageTracker.MM_KV_ASK_TRY_NAME).clear()

    // ---- install and first open ----

    /** Milliseconds of the first call on this install, kept as text. */
    fun getFirstInstallTime(): String =
        global.getString("firstInstallTime", null)?.takeIf { it.isNotEmpty() }
            ?: System.currentTimeMillis().toString().also { global.putString("firstInstallTime", it) }

    val firstInstallTime: String
        @JvmName("firstInstallTimeValue") get() = getFirstInstallTime()

    /** True for the whole first run of the app after install, false on every later run. */
    fun isFirst(): Boolean = firstRun

    private val firstRun: Boolean by lazy {
        global.getBoolean("firstOpenApp", true).also { if (it) global.putBoolean("firstOpenApp", false) }
    }

    // ---- solve detail counters ----

    val isFirstInSolveyDetail: Boolean
        @JvmName("isFirstInSolveyDetailValue") get() = global.getInt("detailCount", 0) == 0

    fun isFirstInSolveyDetail(): Boolean = isFirstInSolveyDetail

    /** Counts an opening of a solve detail page. */
    fun recordInSolveyDetail() {
        global.putInt("detailCount", global.getInt("detailCount", 0) + 1)
        current.putInt("detailCount", current.getInt("detailCount", 0) + 1)
    }

    /** Adds the question to the set of distinct questions seen; blank ids are not counted. */
    fun recordUniqueSolveyDetail(questionId: String) {
        if (questionId.isBlank()) return
        for (prefs in listOf(global, current)) {
            val ids = prefs.getStringSet("unique_question_ids", emptySet()).orEmpty().filterNotNull().toHashSet()
            if (ids.add(questionId)) {
                prefs.putStringSet("unique_question_ids", ids)
                prefs.putInt("question_count", ids.size)
            }
        }
    }

    /** Distinct questions seen on this device. */
    fun getGlobalUniqueQuestionCount(): Int = global.getInt("question_count", 0)

    val globalUniqueQuestionCount: Int
        @JvmName("globalUniqueQuestionCountValue") get() = getGlobalUniqueQuestionCount()

    /** 1 until the first successful solve was reported, then 2. */
    fun getSendFirstSolveState(): Int = global.getInt("sendFirstSolve", 1)

    fun updateSendFirstSolveState(state: Int) = global.putInt("sendFirstSolve", state)

    fun removeQuestionAnswer(questionId: String) = global.remove("questionAnswer_$questionId")

    // ---- review prompt and feedback ----

    /** Whether the review prompt of [type] (0 = by questions, 1 = 7 days, 2 = 30 days) was shown. */
    fun isAlreadyShowReviewDialog(type: Int): Boolean = global.getBoolean("alreadyShowReviewDialog_$type", false)

    fun setAlreadyShowReviewDialog(type: Int, shown: Boolean) = global.putBoolean("alreadyShowReviewDialog_$type", shown)

    /** When the review prompt was last shown; -1 when never. */
    var lastShowGoodeReviewTime: Long
        @JvmName("lastShowGoodeReviewTimeValue") get() = global.getLong("lastShowGoodeReviewTime", -1L)
        @JvmName("lastShowGoodeReviewTimeValue") set(value) = global.putLong("lastShowGoodeReviewTime", value)

    fun setLastShowGoodeReviewTime(time: Long) {
        lastShowGoodeReviewTime = time
    }

    var alreadyFeedback: Boolean
        @JvmName("alreadyFeedbackValue") get() = global.getBoolean("alreadyFeedback", false)
        @JvmName("alreadyFeedbackValue") set(value) = global.putBoolean("alreadyFeedback", value)

    val isAlreadyFeedback: Boolean get() = alreadyFeedback

    fun setAlreadyFeedback(value: Boolean) {
        alreadyFeedback = value
    }

    /** Whether the Play in-app review was requested. */
    val isAlreadyCallGPReviewApi: Boolean get() = global.getBoolean("alreadyCallGPReviewApi", false)

    fun setCallGPReviewApi(called: Boolean) = global.putBoolean("alreadyCallGPReviewApi", called)
}
