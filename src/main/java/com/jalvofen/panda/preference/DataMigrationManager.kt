/*
 * Copies values from older MMKV stores into the Preferences stores once, guarded by a version key.
 * migrate is the only public entry. It returns early when data_migration_version is already 1 or
 * more, or when UserManager already has user info. Otherwise it runs the app-settings, user-info,
 * user-state and subscription steps in that order, then writes version 1. The order matters
 * because the user-state and subscription steps copy nothing unless UserManager has a userId, and
 * only the user-info step saves a user, from the old JSON. Apart from the user and login keys, the
 * old stores are only read and are left as they are.
 */
package com.jalvofen.panda.preference

import android.text.TextUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.jalvofen.panda.data.model.bean.UserInfo
import com.jalvofen.panda.user.manager.UserManager
import com.tencent.mmkv.MMKV

/**
 * 数据迁移管理器
 * 统一的版本管理，按版本号顺序执行迁移
 */
object DataMigrationManager {

    // 使用MMKV直接读取旧数据
    private val appStore: MMKV = MMKV.mmkvWithID("app")
    private val coinsStore: MMKV = MMKV.mmkvWithID("coins")
    private val productsStore: MMKV = MMKV.mmkvWithID("products")
    private val diamondRuleStore: MMKV = MMKV.mmkvWithID("diamondRule")
    private val balanceStore: MMKV = MMKV.mmkvWithID("balance")
    private val aiTutorStore: MMKV = MMKV.mmkvWithID("tab_aitutor")
    private val abTestStore: MMKV = MMKV.mmkvWithID("ab_test")
    private val phoneStore: MMKV = MMKV.mmkvWithID("phone")
    private val solveyDetailStore: MMKV = MMKV.mmkvWithID("solvey_detail")
    /**
     * Shared Gson instance, used only to parse the old user JSON in migrateUserInfo.
     */
    private val gson = GsonUtils.getGson()

    /**
     * 迁移App级别的全局设置
     */
    private fun migrateAppSettings() {
        // 移动：环境设置
        val netEnv = phoneStore.decodeInt("netEnvironment", -1)
        // -1 is the read default, so the environment is copied only when the old phone store holds
        // a real value; a stored -1 is skipped as well.
        if (netEnv != -1) {
            Preferences.global.putInt("netEnvironment", netEnv)
        }

        // 移动：AB测试
        val testAnonLogin = abTestStore.decodeInt("testAnonymityLogin", 0)
        // Written unconditionally: an absent key reads as 0, and 0 is then stored in global.
        Preferences.global.putInt("testAnonymityLogin", testAnonLogin)

        // 移动：首次启动标记
        val firstOpen = appStore.decodeBool("first", true)
        // The key is renamed from first to firstOpenApp; with no old value the default true is
        // written, so missing data counts as a first open.
        Preferences.global.putBoolean("firstOpenApp", firstOpen)

        // 移动：AI Tutor首次打开
        val firstOpenAiTutor = aiTutorStore.decodeBool("first", true)
        // Same rename pattern, reading first from the separate tab_aitutor store into
        // firstOpenAiTutor.
        Preferences.global.putBoolean("firstOpenAiTutor", firstOpenAiTutor)

        // 移动：首次安装时间
        val firstInstallTime = appStore.decodeString("firstInstallTime")
        // Null and empty strings are both skipped, so global keeps whatever it already had.
        if (!TextUtils.isEmpty(firstInstallTime)) {
            Preferences.global.putString("firstInstallTime", firstInstallTime)
        }
    }


    /**
     * 迁移用户级别的业务数据（原子数据）
     */
    private fun migrateUserState() {
        val userInfo = UserManager.getUserInfo()
        val userId = userInfo?.userId
        LogUtils.vTag("迁移校验", "迁移用户业务信息,userid:$userId ")
        // Without a userId nothing is copied; a null userInfo and a null or empty userId both stop
        // here.
        if (TextUtils.isEmpty(userId)) return

        // 用户级别操作：迁移到 current
        // 1. 金币相关
        val coinsCount = coinsStore.decodeInt("coinsCount", 0)
        // Only positive counts are copied, so 0 or a negative value leaves current untouched.
        if (coinsCount > 0) {
            Preferences.current.putInt("coinsCount", coinsCount)
        }

        // 2. 购买状态
        val userHasPurchase = coinsStore.decodeBool("userHasPurchase", false)
        Preferences.current.putBoolean("userHasPurchase", userHasPurchase)

        // 3. 金币模式状态
        val hasOpenCoinsMode = coinsStore.decodeBool("hasOpenCoinsMode", false)
        Preferences.current.putBoolean("hasOpenCoinsMode", hasOpenCoinsMode)

        // 4. 免费模式状态
        val hasOpenFreeMode = coinsStore.decodeBool("hasOpenFreeMode", false)
        Preferences.current.putBoolean("hasOpenFreeMode", hasOpenFreeMode)

        // 5. 用户获得的奖励
        val userEarnedReward = coinsStore.decodeInt("userEarnedReward")
        // decodeInt without a default reads 0 for a missing key, so this check also skips absent
        // values.
        if (userEarnedReward > 0) {
            Preferences.current.putInt("userEarnedReward", userEarnedReward)
        }

        // 6. 用户余额（原子数据）- 需要确保不为空
        val balanceCount = balanceStore.decodeString("balanceCount")
        if (!balanceCount.isNullOrEmpty()) {
            Preferences.current.putString("balanceCount", balanceCount)
        }

        // 7. 用户是否Plus用户
        val isPlusUser = balanceStore.decodeBool("isPlusUser", false)
        Preferences.current.putBoolean("isPlusUser", isPlusUser)

        // 8. diamondRule 规则配置 - 简单字段直接存储，不序列化
        val consumScan = diamondRuleStore.decodeInt("consumScan", 10)
        val consumTutor = diamondRuleStore.decodeInt("consumTutor", 3)
        val consumCoins = diamondRuleStore.decodeInt("consumCoins", 10)
        Preferences.current.putInt("consumScan", consumScan)
        Preferences.current.putInt("consumTutor", consumTutor)
        Preferences.current.putInt("consumCoins", consumCoins)

        // 9. 刷题数据 - detailCount 简单字段直接存储
        val detailCount = solveyDetailStore.decodeInt("count", 0)
        // The old key count becomes detailCount; it and the three solvey_detail values below are
        // each written to both current and global.
        if (detailCount > 0) {
            Preferences.current.putInt("detailCount", detailCount)
            Preferences.global.putInt("detailCount", detailCount)
        }

        // unique_question_ids 集合
        val questionIds = solveyDetailStore.decodeStringSet("unique_question_ids", emptySet())
        // The result type is nullable even with a default supplied, hence both checks before the
        // dual write.
        if (questionIds != null && questionIds.isNotEmpty()) {
            Preferences.current.putStringSet("unique_question_ids", questionIds)
            Preferences.global.putStringSet("unique_question_ids", questionIds)
        }

        // question_count
        val qCount = solveyDetailStore.decodeInt("question_count", 0)
        if (qCount > 0) {
            Preferences.current.putInt("question_count", qCount)
            Preferences.global.putInt("question_count", qCount)
        }

        // isRward
        val isRward = solveyDetailStore.decodeInt("isRward", 0)
        if (isRward > 0) {
            Preferences.current.putInt("isRward", isRward)
            Preferences.global.putInt("isRward", isRward)
        }

        // 10. 限时特惠结束时间
        val flashDealEndTime = appStore.decodeLong("flashDealEndTime", 0L)
        if (flashDealEndTime > 0L) {
            Preferences.current.putLong("flashDealEndTime", flashDealEndTime)
        }
    }


    /**
     * 迁移用户信息
     */
    private fun migrateUserInfo() {
        val oldUserJson = appStore.decodeString("user")
        if (!oldUserJson.isNullOrEmpty()) {
            try {
                // The old user and login keys are removed only after a non-null parse and save. A
                // parse exception skips the removal and is logged by the catch below, and migrate
                // still goes on to mark version 1.
                gson.fromJson(oldUserJson, UserInfo::class.java)?.let {
                    UserManager.saveUserInfo(it)
                    // 迁移成功后清除旧数据
                    appStore.removeValueForKey("user")
                    appStore.removeValueForKey("login")
                }
                // Reads the user back to log its userId next to the raw old JSON, whether or not
                // parsing produced a user.
                val newUser = UserManager.getUserInfo()
                LogUtils.dTag("迁移模块", "newUser:${newUser?.userId}，oldUserJson: $oldUserJson")
            } catch (e: Exception) {
                LogUtils.eTag("迁移模块", "迁移用户信息失败: ${e.message}")
            }
        }
    }

    /**
     * 迁移订阅商品信息
     */
    private fun migrateSubscriptions() {
        val userInfo = UserManager.getUserInfo()
        // Same userId guard as migrateUserState, so subscriptions are copied only when a user
        // exists.
        if (TextUtils.isEmpty(userInfo?.userId)) return

        // 迁移内购商品
        val inapp = productsStore.decodeString("inapp")
        if (!inapp.isNullOrEmpty()) {
            // The product strings are copied as text, without being parsed.
            Preferences.currentSub.putString("inapp", inapp)
        }

        // 迁移订阅商品
        val subs = productsStore.decodeString("subs")
        if (!subs.isNullOrEmpty()) {
            Preferences.currentSub.putString("subs", subs)
        }
    }

    /**
     * 执行数据迁移
     */
    fun migrate() {
        try {
            // 检查是否已有版本号
            val migrationVersion = Preferences.global.getInt("data_migration_version", 0)

            // 如果版本已是最新，跳过迁移
            if (migrationVersion >= 1) {
                return
            }

            // 如果有用户信息，说明新数据已存在，跳过迁移
            if (UserManager.getUserInfo() != null) {
                // Existing user info is taken to mean new data already exists. This check runs
                // before migrateUserInfo, so that step's own save cannot trigger it within the
                // same run.
                return
            }

            // 按顺序执行迁移
            migrateAppSettings()
            migrateUserInfo()
            migrateUserState()
            migrateSubscriptions()

            // 更新迁移版本号
            Preferences.global.putInt("data_migration_version", 1)

            LogUtils.dTag("迁移模块", "数据迁移完成，版本: 1")
        } catch (e: Exception) {
            // An exception escaping a step lands here before the version is written, so a later
            // migrate call tries again unless one of the early returns now applies.
            LogUtils.eTag("迁移模块", "数据迁移失败: ${e.message}")
        }
    }
}
