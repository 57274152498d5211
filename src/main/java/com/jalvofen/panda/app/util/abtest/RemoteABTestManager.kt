/*
 * Assigns each A/B test a group once and keeps it in an MMKV preference store, so callers read a
 * stable value. Remote configs pass through onRemoteConfigReceived, which filters items by app
 * version and new-user status, then either applies a forced group or draws a weighted random
 * group. A local config, parsed from a Firebase config string, is the fallback that
 * getCurrentGroup draws from when nothing is stored. Per-test keys hold the group (-2 when absent,
 * -1 for decided-not-in-group), a version (0 for local, above 0 for remote), an optional debug
 * override and an optional pending forced group that onAppStart promotes. Every saved group id
 * logs the matching group's Firebase event.
 */
package com.jalvofen.panda.app.util.abtest

import com.blankj.utilcode.util.GsonUtils
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbaseimpl.network.response.ApiResponse
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.flutterMethodViewModel
import com.jalvofen.panda.app.util.AppConstantInfo
import com.jalvofen.panda.config.FirebaseConfigManager
import com.jalvofen.panda.preference.MMKVGlobalPreferences
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.user.manager.UserManager

/**
 * 远程AB测试配置管理器
 * 负责A/B测试分组逻辑，支持远程配置控制、推全机制和FirebaseEvent打点
 */
class RemoteABTestManager private constructor() {

    companion object {
        private const val TAG = "RemoteABTestManager"

        /**
         * Volatile so the unlocked read in getInstance sees a fully built instance; the second
         * null check inside the lock stops concurrent first callers from creating two managers.
         */
        @Volatile
        private var instance: RemoteABTestManager? = null

        fun getInstance(): RemoteABTestManager {
            return instance ?: synchronized(this) {
                instance ?: RemoteABTestManager().also { instance = it }
            }
        }

        // 上传结果
        fun logPostResult(result: ApiResponse<Any>){
            // Only logs the response; nothing is retried or stored.
            LogUtils.debugInfo("remote数据返回后同步用户ab测信息 : $result")
        }
    }

    /**
     * Last config passed to onRemoteConfigReceived; null until then, so lookups through it fall
     * back to localConfig or return nothing.
     */
    private var remoteConfig: RemoteTestConfig? = null
    /**
     * Parsed lazily and stays null when the config string is blank or fails to parse, so every
     * reader that checks for null retries the parse.
     */
    private var localConfig: RemoteTestConfig? = null

    /**
     * 初始化本地配置 - 从FirebaseConfigManager读取本地AB测试配置
     */
    fun initializeLocalConfig() {
        try {
            // 直接从FirebaseConfigManager获取本地配置
            val localConfigJson = FirebaseConfigManager.getString("android_ab_test_local")
            // A parse exception is caught below and leaves localConfig at its previous value.
            if (localConfigJson.isNotBlank()) {
                localConfig = GsonUtils.fromJson(localConfigJson, RemoteTestConfig::class.java)
                LogUtils.debugInfo(TAG, "🏠 本地AB测试配置初始化成功，共${localConfig?.global?.size ?: 0}个测试")
            } else {
                LogUtils.debugInfo(TAG, "⚠️ 本地AB测试配置为空")
            }
        } catch (e: Exception) {
            LogUtils.debugInfo(TAG, "❌ 本地AB测试配置初始化失败: ${e.message}")
        }
    }

    /**
     * 初始化配置
     */
    fun initialize(config: RemoteTestConfig) {
        // Same path as a fetched config, including group assignment and the user-info sync.
        onRemoteConfigReceived(config)
    }

    /**
     * 处理Firebase远端配置返回
     * @param testConfig Firebase返回的配置
     */
    fun onRemoteConfigReceived(testConfig: RemoteTestConfig) {
        LogUtils.debugInfo(TAG, "📡 远端配置拉取成功，共${testConfig.global.size}个测试")
        // 保存远端配置
        this.remoteConfig = testConfig

        // Triggers one user-info post after the loop if any item reached the assignment stage,
        // whether or not a group was actually stored.
        var anyProcessed = false
        val newUser = isNewUser()
        // 遍历所有测试，判断是否需要处理
        for (item in testConfig.global) {
            val testKey = item.testKey
            
            LogUtils.debugInfo(TAG, "🔄 处理测试: $testKey (version: ${item.version})")

            // 条件1: 检查应用版本是否满足
            if (!isAppVersionSatisfied(item)) {
                LogUtils.debugInfo(TAG, "⏭️ 应用版本不满足，跳过: $testKey")
                continue
            }

            // 条件2: 验证是否为新用户
            if (item.isNewUser && !newUser) {
                LogUtils.debugInfo(TAG, "⏭️ 不是新用户，跳过: $testKey (isNewUser=true)")
                continue
            }

            // 根据推全配置判断处理方式
            if (item.enableForceGroup && item.forceGroupId != null) {
                // 推全模式：处理强制分组
                applyForceGroup(item)
            } else {
                // 正常模式：检查是否需要分组
                val currentGroup = getABTestPreferences().getInt("remote_ab_test_$testKey", -2)
                // Only -2 (never stored) and -1 (drawn but outside every group) are redrawn, so a
                // user left outside can enter on a later config; any stored group id blocks a
                // redraw, and forced items take the applyForceGroup branch above instead.
                if (currentGroup == -2 || currentGroup == -1) {  // -1就是还是不进组而已
                    // 执行远端分组
                    val remoteGroup = assignGroup(item)
                    // null means assignGroup found no positive proportion or threw; nothing is
                    // saved and the stored value stays as it was.
                    if (remoteGroup != null) {
                        saveGroup(testKey, remoteGroup, item.version)
                        if (remoteGroup == -1) {
                            LogUtils.debugInfo(TAG, "🌐 远端分组: $testKey = $remoteGroup (未进组, version: ${item.version})")
                        }else{
                            LogUtils.debugInfo(TAG, "🌐 远端分组: $testKey = $remoteGroup (version: ${item.version})")
                        }
                    } else {
                        LogUtils.debugInfo(TAG, "❌ 远端分组失败: $testKey")
                    }
                } else {
                    LogUtils.debugInfo(TAG, "⏭️ 已分组，跳过: $testKey = $currentGroup")
                    // Skipping here keeps already grouped tests out of anyProcessed.
                    continue
                }
            }
            // Reached by every forced item too, even when applyForceGroup returns early because
            // its version is not newer.
            anyProcessed = true
        }
        if(anyProcessed){
            LogUtils.debugInfo(TAG, "remote数据返回后，有新的分组，需要同步用户信息")
            // Skipped when no user data is loaded; the post's result is only logged.
            UserManager.getUserInfoData()?.let {
                flutterMethodViewModel.postUserInfo(it, callBack = { logPostResult(it) })
            }
        }
    }

    /**
     * 应用启动时分组
     * 处理推全分组的延迟生效机制
     */
    fun onAppStart() {
        LogUtils.debugInfo(TAG, "🚀 应用启动，检查待推全分组")
        
        // 获取所有可用的测试
        val allTestKeys = getAllTestKeys()
        if (allTestKeys.isEmpty()) {
            LogUtils.debugInfo(TAG, "✅ 无AB测试配置")
            return
        }
        
        // 检查是否有待推全的分组
        val abTestPrefs = getABTestPreferences()
        // Only keys known to the current remote or local config are scanned, so a pending group
        // for a test dropped from both configs is never applied.
        val pendingTests = allTestKeys.filter { testKey ->
            val pendingKey = "pending_force_group_$testKey"
            // -1 is the unset default, so a forced group id of -1 can never be held as pending.
            abTestPrefs.getInt(pendingKey, -1) != -1
        }
        
        if (pendingTests.isEmpty()) {
            LogUtils.debugInfo(TAG, "✅ 无待推全分组")
            return
        }
        
        LogUtils.debugInfo(TAG, "🔄 发现${pendingTests.size}个待推全分组")
        
        // 进行推全分组
        for (testKey in pendingTests) {
            val pendingGroup = abTestPrefs.getInt("pending_force_group_$testKey", -1)
            // applyForceGroup always writes both pending keys together; the default 0 would save
            // the group as if it came from local config.
            val pendingVersion = abTestPrefs.getInt("pending_force_group_version_$testKey", 0)
            
            // saveGroup runs before the pending keys are removed, so the group and its event are
            // recorded first.
            if (pendingGroup != -1) {
                // 执行分组
                saveGroup(testKey, pendingGroup, pendingVersion)
                
                // 清除待推全数据
                abTestPrefs.remove("pending_force_group_$testKey")
                abTestPrefs.remove("pending_force_group_version_$testKey")
                
                LogUtils.debugInfo(TAG, "✅ 推全生效: $testKey = $pendingGroup (version: $pendingVersion)")
            }
        }
    }

    /**
     * 获取当前分组
     * @param testKey 测试key
     * @return 分组ID，-1表示未分组
     */
    fun getCurrentGroup(testKey: String): Int {
        val prefs = getABTestPreferences()
        
        // 1. 调试强制分组检查
        if (AppConstantInfo.isDebug()) {
            // In debug builds an override wins; -1 counts as no override, so an override can never
            // force the not-in-group value.
            val forceGroup = prefs.getInt("debug_override_$testKey", -1)
            if (forceGroup != -1) {
                LogUtils.debugInfo(TAG, "🔧 调试覆盖: $testKey = $forceGroup")
                return forceGroup
            }
        }
        
        // 2. 当前分组检查 - 支持 -1（未进组）作为有效分组值
        val currentGroup = prefs.getInt("remote_ab_test_$testKey", -2) // 使用 -2 作为默认值，区分真正的未分组
        // Any stored value but -2 is returned as is, including -1, so a not-in-group result is
        // never redrawn here; only onRemoteConfigReceived redraws it.
        if (currentGroup != -2) {
            val version = prefs.getInt("remote_ab_test_version_$testKey", 0)
            val source = if (version == 0) "本地XML" else "远端配置"
            if (currentGroup == -1) {
                LogUtils.debugInfo(TAG, "✅ 已确定不入组: $testKey = $currentGroup (version: $version, 来源: $source)")
            } else {
                LogUtils.debugInfo(TAG, "✅ 已分组: $testKey = $currentGroup (version: $version, 来源: $source)")
            }
            return currentGroup
        }
        
        // 3. 本地分组兜底
        val localGroup = assignLocalGroup(testKey)
        // The local draw is saved with version 0, which getTestConfig later reads as the local
        // config; a local save does not mark the user as no longer new.
        if (localGroup != null) {
            saveGroup(testKey, localGroup, 0)
            if (localGroup == -1) {
                LogUtils.debugInfo(TAG, "🏠 本地分组: $testKey = $localGroup (未进组, version: 0)")
            } else {
                LogUtils.debugInfo(TAG, "🏠 本地分组: $testKey = $localGroup (version: 0)")
            }
            return localGroup
        }
        
        LogUtils.debugInfo(TAG, "❌ 未分组: $testKey")
        // Also -1 when the local config lacks the test or its filters fail; unlike a drawn -1 this
        // is not stored, so the next call tries again.
        return -1
    }

    /**
     * 调试强制重新分组
     */
    fun forceReassign(testKey: String) {
        if (!AppConstantInfo.isDebug()) {
            LogUtils.debugInfo(TAG, "⚠️ 非调试环境，不允许强制重新分组: $testKey")
            return
        }
        
        LogUtils.debugInfo(TAG, "🔧 强制重新分组: $testKey")
        
        // 清除现有分组数据
        val abTestPrefs = getABTestPreferences()
        // Pending forced groups are left in place, so onAppStart can still replace the new local
        // draw.
        abTestPrefs.remove("remote_ab_test_$testKey")
        abTestPrefs.remove("remote_ab_test_version_$testKey")
        abTestPrefs.remove("debug_override_$testKey")
        
        // 重新计算本地分组
        val localGroup = assignLocalGroup(testKey)
        // Only the local config is used; a local item with isNewUser set gets no group once the
        // user has had a remote group, which leaves the test unstored.
        if (localGroup != null) {
            saveGroup(testKey, localGroup, 0)
            LogUtils.debugInfo(TAG, "✅ 重新分组完成: $testKey = $localGroup")
        } else {
            LogUtils.debugInfo(TAG, "❌ 重新分组失败: $testKey")
        }
    }

    /**
     * 调试修改分组
     */
    fun updateTestValue(testKey: String, value: Int) {
        if (!AppConstantInfo.isDebug()) {
            LogUtils.debugInfo(TAG, "⚠️ 非调试环境，不允许修改分组: $testKey")
            return
        }

        val abTestPrefs = getABTestPreferences()
        // Kept apart from the real group, so removing the override restores the earlier result;
        // writing -1 acts like removal because readers treat -1 as unset.
        abTestPrefs.putInt("debug_override_$testKey", value)

        // 调试分组事件上报
        val testConfig = getTestConfig(testKey)
        // getTestConfig picks the local or remote config by the stored version, so the event is
        // logged only if that config has a group with this id.
        val group = testConfig?.groups?.find { it.id == value }
        group?.let {
            FirebaseLogger.logEvent(it.firebaseEvent, mapOf(
                "version" to "debug_override",
                "source" to "debug_manual"
            ))
            LogUtils.debugInfo(TAG, "🔧 调试修改: $testKey = $value, 事件: ${it.firebaseEvent}")
        }
    }
    fun clearAllTests() {
        if (!AppConstantInfo.isDebug()) {
            LogUtils.debugInfo(TAG, "⚠️ 非调试环境，不允许清除测试")
            return
        }
        
        val abTestPrefs = getABTestPreferences()
        val testKeys = getAllTestKeys()
        
        var clearedCount = 0
        for (testKey in testKeys) {
            // A test counts as having data if any of the three markers differs from its default;
            // the new-user flag is not touched, so isNewUser stays false after clearing.
            val storedGroup = abTestPrefs.getInt("remote_ab_test_$testKey", -2)
            val debugOverride = abTestPrefs.getInt("debug_override_$testKey", -1)
            val pendingForce = abTestPrefs.getInt("pending_force_group_$testKey", -1)
            
            if (storedGroup != -2 || debugOverride != -1 || pendingForce != -1) {
                abTestPrefs.remove("remote_ab_test_$testKey")
                abTestPrefs.remove("remote_ab_test_version_$testKey")
                abTestPrefs.remove("debug_override_$testKey")
                abTestPrefs.remove("pending_force_group_$testKey")
                abTestPrefs.remove("pending_force_group_version_$testKey")
                clearedCount++
            }
        }
        
        LogUtils.debugInfo(TAG, "🗑️ 已清除${clearedCount} 个测试数据")
    }
    /**
     * 获取所有测试的key列表
     * 包括远端配置和本地兜底配置中的所有测试
     */
    fun getAllTestKeys(): List<String> {
        // Remote keys come first, then local ones; distinct keeps each first occurrence, so the
        // returned order follows that.
        val allKeys = mutableListOf<String>()
        
        // 从远端配置获取
        remoteConfig?.global?.forEach { testItem ->
            allKeys.add(testItem.testKey)
        }
        
        // 从本地兜底配置获取
        if (localConfig == null) {
            initializeLocalConfig()
        }
        localConfig?.global?.forEach { testItem ->
            allKeys.add(testItem.testKey)
        }
        
        // 兜底：直接从FirebaseConfigManager读取
        if (allKeys.isEmpty()) {
            // Reached only when neither config yielded a key; the parsed result is used for this
            // call only and is not stored in localConfig.
            try {
                val localConfigJson = FirebaseConfigManager.getString("android_ab_test_local")
                if (localConfigJson.isNotBlank()) {
                    val tempConfig = GsonUtils.fromJson(localConfigJson, RemoteTestConfig::class.java)
                    tempConfig.global.forEach { testItem ->
                        allKeys.add(testItem.testKey)
                    }
                }
            } catch (e: Exception) {
                LogUtils.debugInfo(TAG, "❌ 直接从FirebaseConfigManager获取本地配置失败: ${e.message}")
            }
        }
        
        return allKeys.distinct() // 去重
    }
    /**
     * 获取应用版本号
     */
    private fun getAppVersion(): Int {
        // Fixed value; isAppVersionSatisfied compares it against each item's minAppVersion.
        return 130
    }
    fun markRemoteTestPerformed() {
        // Flag behind isNewUser; set by saveGroup calls with a remote version (above 0), and
        // never removed in this class.
        getABTestPreferences().putBoolean("has_performed_remote_ab_test", true)
        LogUtils.debugInfo(TAG, "标记已进行过远端AB测试分组")
    }

    fun isNewUser(): Boolean {
        val hasPerformed = getABTestPreferences().getBoolean("has_performed_remote_ab_test", false)
        val isNewUser = !hasPerformed
        LogUtils.debugInfo(TAG, "检查是否是新用户（远端AB测试）: $isNewUser")
        return isNewUser
    }

    fun getABTestPreferences(): MMKVGlobalPreferences {
        // Every read and write here goes through this one named MMKV store, so all methods share
        // the same per-test keys.
        return Preferences.getPreference(MMKVGlobalPreferences::class.java, "mmkvABTestId")
    }

    /**
     * Group and version are written before getTestConfig runs, so the lookup below already sees
     * the new version: 0 selects the local config, higher values the remote one.
     */
    private fun saveGroup(testKey: String, groupId: Int, version: Int) {
        try {
            val abTestPrefs = getABTestPreferences()

            // 保存分组结果（包括 -1 有效值，表示不进组）
            abTestPrefs.putInt("remote_ab_test_$testKey", groupId)
            abTestPrefs.putInt("remote_ab_test_version_$testKey", version)

            if (version > 0) markRemoteTestPerformed()

            // 处理不进组的情况
            if (groupId == -1) {
                // Not-in-group results log no event.
                LogUtils.debugInfo(TAG, "保存分组,当前测试: $testKey, value: $groupId(未进组)")
                return
            }
            
            // 正常分组流程
            val testConfig = getTestConfig(testKey)
            // If the chosen config has no group with this id, the value is still stored and only
            // the log line differs.
            val group = testConfig?.groups?.find { it.id == groupId }
            group?.let {
                val eventParams = mapOf("version" to version)
                FirebaseLogger.logEvent(it.firebaseEvent, eventParams)
                LogUtils.debugInfo(TAG, "保存分组,当前测试: $testKey, value: $groupId, 上报事件: ${it.firebaseEvent}, 参数: $eventParams")
            } ?: run {
                LogUtils.debugInfo(TAG, "保存分组,当前测试: $testKey, value: $groupId, 但未找到对应分组配置")
            }
        } catch(e: Exception){
            // Any failure is only logged; writes made before it are kept.
            LogUtils.debugInfo(TAG, "❌ 保存测试分组失败: ${e.message}")
        }
    }

    /**
     * 应用推全分组
     * 更新的AB测试版本优先级高于本地XML版本
     */
    private fun applyForceGroup(config: RemoteTestItem) {
        val testKey = config.testKey
        val forceGroupId = config.forceGroupId
        
        if (forceGroupId == null) {
            return
        }
        
        // 获取当前分组信息
        val abTestPrefs = getABTestPreferences()
        // Defaults to 0, so a test with nothing stored is treated like a local result and any
        // forced version of 1 or higher passes the check below.
        val currentVersion = abTestPrefs.getInt("remote_ab_test_version_$testKey", 0)
        val storedGroupValue = abTestPrefs.getInt("remote_ab_test_$testKey", -2) // 使用 -2 作为默认值，区分真正的未分组
        val newVersion = config.version
        
        // 版本比较 - 推全版本必须高于当前版本才能生效
        if (newVersion <= currentVersion) {
            // For example, stored version 3 with forced version 3 is skipped, while forced version
            // 4 proceeds; local results (version 0) yield to any positive forced version.
            LogUtils.debugInfo(TAG, "⏭️ 推全版本不高于当前版本，跳过: $testKey (当前: $currentVersion, 远端: $newVersion)")
            return
        }
        
        // 判断是否为未分组用户 - 支持 -1（未进组）作为有效分组值
        val isUnassignedUser = storedGroupValue == -2 || storedGroupValue == -1  // 未分组或确定不入组
        
        // Users without a real group switch now; users already in a group get the forced value
        // written as pending, and their stored group stays unchanged until onAppStart promotes it.
        if (isUnassignedUser) {
            // 未分组用户：立即生效
            saveGroup(testKey, forceGroupId, newVersion)
            LogUtils.debugInfo(TAG, "⚡ 推全立即生效: $testKey = $forceGroupId (version: $newVersion, 未分组用户直接生效)")
        } else {
            // 已分组用户：下次启动生效
            abTestPrefs.putInt("pending_force_group_$testKey", forceGroupId)
            abTestPrefs.putInt("pending_force_group_version_$testKey", newVersion)
            LogUtils.debugInfo(TAG, "🚀 推全待生效: $testKey = $forceGroupId (version: $newVersion, 已分组用户重启后生效，当前分组: $storedGroupValue)")
        }
    }

    /**
     * 远端分组 - 不推全分支
     * 根据各分组的流量比例进行分组匹配
     */
    private fun assignGroup(config: RemoteTestItem): Int? {
        return try {
            // 计算总比例
            val totalProportion = config.groups.sumOf { it.proportion }
            
            // A null return leaves the caller's stored value unchanged.
            if (totalProportion <= 0) {
                LogUtils.debugInfo(TAG, "⚠️ 总比例为0，无法分配分组: ${config.testKey}")
                return null
            }
            
            // 检查总比例
            val proportions = config.groups.map { it.proportion }.toMutableList()
            // Totals up to 100 are used as given. Above 100 each share is scaled and truncated,
            // then the shortfall goes to the last group: 50,50,50 (150) becomes 33,33,33, sum 99,
            // so the last becomes 34.
            if (totalProportion > 100) {
                LogUtils.debugInfo(TAG, "⚠️ ${config.testKey} 警告：总比例(${totalProportion}%)超过100%，将按比例缩放到100%")
                // 按比例缩放到100%
                for (i in proportions.indices) {
                    proportions[i] = (proportions[i] * 100.0 / totalProportion).toInt()
                }
                // 调整最后一个组以确保总和为100%
                val sum = proportions.sum()
                if (sum != 100) {
                    proportions[proportions.size - 1] += (100 - sum)
                }
            }
            
            // 生成 0-99 的随机数
            val randomValue = (0..99).random()
            LogUtils.debugInfo(TAG, "${config.testKey} 使用比例: ${proportions.joinToString(":")}, 总和: ${proportions.sum()}")
            
            // 使用调整后的比例计算对应分组
            var currentProportion = 0
            // With 33,33,34 the ranges are 0-32, 33-65 and 66-99; the first group whose running
            // total exceeds the draw wins, and the non-local return leaves assignGroup at once.
            config.groups.forEachIndexed { index, group ->
                currentProportion += proportions[index]
                if (randomValue < currentProportion) {
                    LogUtils.debugInfo(TAG, "🎲 分组分配: ${config.testKey} -> ${group.id} (随机数: $randomValue, 累计: $currentProportion)")
                    return group.id
                }
            }
            
            // 如果总比例 < 100%，说明有部分用户不进组
            if (proportions.sum() < 100) {
                val totalAssigned = proportions.sum()
                LogUtils.debugInfo(TAG, "${config.testKey} 用户未入组，随机数:${randomValue}, 总比例:${totalAssigned}%, 剩余:${100 - totalAssigned}%")
            }
            
            -1  // 使用 -1 标识"确定不进组"状态，避免每次都重新计算
        } catch (e: Exception) {
            // Any exception, such as a malformed group list, gives null so nothing is saved.
            LogUtils.debugInfo(TAG, "❌ 分配测试分组失败: ${config.testKey}, 错误: ${e.message}")
            null
        }
    }

    /**
     * 本地分组 - 从本地配置读取，只根据AB测试参数计算当前分组
     */
    private fun assignLocalGroup(testKey: String): Int? {
        return try {
            // 确保本地配置已初始化
            if (localConfig == null) {
                initializeLocalConfig()
            }
            
            // 从本地配置中查找测试配置
            val config = localConfig?.global?.find { it.testKey == testKey }
            // Applies the same version and new-user filters as the remote path, then the same
            // weighted draw; every null return means the caller saves nothing.
            if (config == null) {
                LogUtils.debugInfo(TAG, "⚠️ 本地配置中未找到测试: $testKey")
                return null
            }
            
            // 检查应用版本是否满足要求
            if (!isAppVersionSatisfied(config)) {
                LogUtils.debugInfo(TAG, "⚠️ 应用版本不满足要求，本地分组跳过: $testKey")
                return null
            }
            
            // 检查用户是否为新用户（如果需要）
            if (config.isNewUser && !isNewUser()) {
                LogUtils.debugInfo(TAG, "⚠️ 不是新用户，本地分组跳过: $testKey (isNewUser=true)")
                return null
            }
            
            // Can be -1 when the draw lands outside every group; getCurrentGroup stores that value
            // too.
            val groupId = assignGroup(config)
            LogUtils.debugInfo(TAG, "🏠 本地分组计算: $testKey = $groupId")
            groupId
        } catch (e: Exception) {
            LogUtils.debugInfo(TAG, "❌ 本地分组失败: $testKey, 错误: ${e.message}")
            null
        }
    }

    /**
     * 检查应用版本是否满足要求
     * @param config AB测试配置项
     * @return true 如果应用版本满足要求，false 否则
     */
    private fun isAppVersionSatisfied(config: RemoteTestItem): Boolean {
        // A null minimum means the item has no version gate.
        val minVersion = config.minAppVersion
        if (minVersion == null) {
            // 如果没有设置最低版本要求，默认满足
            return true
        }
        
        val currentAppVersion = getAppVersion()
        // Inclusive: an item whose minAppVersion equals getAppVersion passes.
        val satisfied = currentAppVersion >= minVersion
        
        if (!satisfied) {
            LogUtils.debugInfo(TAG, "⚠️ 应用版本不满足要求: ${config.testKey} (当前版本: $currentAppVersion, 要求版本: >= $minVersion)")
        } else {
            LogUtils.debugInfo(TAG, "✅ 应用版本满足要求: ${config.testKey} (当前版本: $currentAppVersion, 要求版本: >= $minVersion)")
        }
        
        return satisfied
    }

    /**
     * 获取测试配置
     */
    fun getTestConfig(testKey: String): RemoteTestItem? {
        val prefs = getABTestPreferences()
        // Default -1 here, unlike 0 elsewhere, so a test with no stored version takes the else
        // branch and tries the remote config, then the local one.
        val currentVersion = prefs.getInt("remote_ab_test_version_$testKey", -1)
        
        // 根据当前版本确定从哪个配置中读取
        return when {
            // Version 0 marks a local draw, so its groups are looked up in the local config even
            // when a remote config exists.
            currentVersion == 0 -> {
                // 当前是本地配置，从本地配置读取
                if (localConfig == null) {
                    initializeLocalConfig()
                }
                localConfig?.global?.find { it.testKey == testKey }
            }
            // Returns null if remoteConfig is still null, as before any onRemoteConfigReceived
            // call.
            currentVersion > 0 -> {
                // 当前是远端配置，从远端配置读取
                remoteConfig?.global?.find { it.testKey == testKey }
            }
            else -> {
                // 未分组或版本为-1，先尝试从远端配置读取，失败则从本地配置读取
                remoteConfig?.global?.find { it.testKey == testKey } 
                    ?: run {
                        if (localConfig == null) {
                            initializeLocalConfig()
                        }
                        localConfig?.global?.find { it.testKey == testKey }
                    }
            }
        }
    }

    /**
     * 获取测试组ID
     */
    fun getTestGroup(testKey: String): Int {
        // Unlike getCurrentGroup it never draws or saves; it gives -2 for a test with nothing
        // stored and -1 for not in any group.
        val abTestPrefs = getABTestPreferences()
        
        // 检查调试强制分组
        if (AppConstantInfo.isDebug()) {
            val forceGroup = abTestPrefs.getInt("debug_override_$testKey", -1)
            if (forceGroup != -1) {
                return forceGroup
            }
        }
        
        return abTestPrefs.getInt("remote_ab_test_$testKey", -2)  // 使用 -2 表示真正的未分组
    }

    /**
     * 判断是否命中指定测试
     */
    fun hasTest(testKey: String): Boolean {
        val abTestPrefs = getABTestPreferences()
        // True for a stored -1 too, so being outside every group still counts as having the test.
        return abTestPrefs.getInt("remote_ab_test_$testKey", -2) != -2 ||
               abTestPrefs.getInt("debug_override_$testKey", -1) != -1 ||
               abTestPrefs.getInt("pending_force_group_$testKey", -1) != -1
    }

    /**
     * 获取测试状态信息（调试用）
     */
    fun getTestStatus(testKey: String): String {
        val abTestPrefs = getABTestPreferences()
        // getCurrentGroup may draw and save a local group, so reading the status can change stored
        // state and log an event.
        val group = getCurrentGroup(testKey)
        val version = abTestPrefs.getInt("remote_ab_test_version_$testKey", -1)
        val debugForce = abTestPrefs.getInt("debug_override_$testKey", -1)
        val pendingForce = abTestPrefs.getInt("pending_force_group_$testKey", -1)
        
        // The label follows getCurrentGroup's priority: debug override first, then the stored
        // version's source.
        val source = when {
            debugForce != -1 -> "调试覆盖"
            version == 0 -> "本地XML"
            version > 0 -> "远端配置"
            else -> "未分组"
        }
        
        return buildString {
            append("测试: $testKey\n")
            append("分组: $group\n")
            append("版本: $version\n")
            append("来源: $source\n")
            if (debugForce != -1) append("调试覆盖: $debugForce\n")
            if (pendingForce != -1) append("待推全: $pendingForce\n")
        }
    }

    /**
     * 获取所有测试配置（调试用）
     */
    fun getAllTestConfigs(): List<RemoteTestItem> {
        // Only the remote config is returned; local-only tests are absent, and the list is empty
        // before any remote config arrives.
        return remoteConfig?.global ?: emptyList()
    }
}
