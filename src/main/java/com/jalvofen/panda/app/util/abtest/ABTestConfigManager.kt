/*
 * Keeps registered experiments by key and assigns each user to a group once, storing the id in
 * global preferences under the test key. A stored -2 (the read default) means not yet assigned, -1
 * means assigned but left out, and any other value is a group id. Every path looks the config up
 * by key and silently stops when it is missing, so registerTest must come before initializeTest.
 * In debug builds the debug manager's value wins and values are synced both ways; saveGroup writes
 * both stores and logs the group's event to Firebase.
 */
package com.jalvofen.panda.app.util.abtest

import android.util.Log
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.util.AppConstantInfo
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.preference.Preferences

/**
 * AB测试配置管理器
 */
class ABTestConfigManager {
    
    private val tag = "ABTestConfigManager"
    
    // 存储所有注册的测试配置
    private val testConfigs = mutableMapOf<String, ABTestConfig>()
    
    // 调试管理器
    private val debugManager = ABTestDebugManager()
    
    /**
     * 注册测试配置
     */
    fun registerTest(config: ABTestConfig) {
        // A second config with the same key replaces the first.
        testConfigs[config.testKey] = config
    }
    
    /**
     * 获取测试配置
     */
    fun getTestConfig(key: String): ABTestConfig? {
        return testConfigs[key]
    }
    
    /**
     * 获取所有注册的测试配置
     */
    fun getAllTestConfigs(): List<ABTestConfig> {
        return testConfigs.values.toList()
    }
    
    /**
     * 初始化所有注册的测试
     */
    fun initializeAllTests() {
        testConfigs.values.forEach { config ->
            initializeTest(config.testKey)
        }
    }
    
    /**
     * 初始化单个测试
     */
    fun initializeTest(testKey: String) {
        val testConfig = getTestConfig(testKey) ?: return
        
        // Debug builds take only the debug path and never reach the one-time check below.
        if (AppConstantInfo.isDebug()) {
            handleDebugMode(testKey)
            return
        }
        
        // 判断是否需要为新用户分组
        if (testConfig.isNewUser()) {
            Log.i(tag, "是否是新用户才进实验分组,检查isFirst："+CacheUtil.isFirst())
            // For tests limited to new users, anyone for whom CacheUtil.isFirst() is false stays
            // at -2 and gets no group.
            if (!CacheUtil.isFirst()) { // 如果不是新用户，直接返回
                return
            }
        }
        
        // 检查是否已经初始化过
        val currentValue = Preferences.global.getInt(testKey, -2)
        Log.i(tag,"保存分组,检查${testKey}是否已初始化，当前值:$currentValue")
        // Any stored value, -1 included, counts as decided, so a user left out once is never
        // re-rolled.
        if (currentValue != -2) {
            return // 已经初始化过，不重复分组
        }

        // 根据权重分配分组
        val assignedGroup = assignGroup(testKey)
        saveGroup(testKey,assignedGroup)
    }
    
    /**
     * 处理调试模式
     */
    private fun handleDebugMode(testKey: String) {
        Log.i(tag, "$testKey 调试模式处理")
        val oldValue = Preferences.global.getInt(testKey, -2)
        val curValue = debugManager.getTestValue(testKey)
        Log.i(tag, "$testKey 调试模式状态: oldValue=$oldValue, curValue=$curValue")

        // A debug value wins; it is written only when it differs, so the Firebase event is not
        // re-sent for an unchanged group.
        if (curValue != -2) {
            // 检查调试值是否与正式值一致
            if (oldValue != curValue) {
                Log.i(tag, "$testKey 调试值覆盖正式值，oldValue:$oldValue, curValue:$curValue")
                saveGroup(testKey,curValue)
            } else {
                Log.i(tag, "$testKey 调试值与正式值一致，使用已存在的值:$curValue")
            }
            return
        }
        
        // 同步当前值到调试环境
        if (oldValue != -2) {
            Log.i(tag, "$testKey 同步正式值到调试环境，oldValue:$oldValue")
            debugManager.updateTestValue(testKey, oldValue)

            // 同步过来的正式值不重新触发回调
            return
        }

        val testConfig = getTestConfig(testKey) ?: return
        // 初始化默认值
        if (testConfig.isNewUser()) {
            Log.i(tag, "是否是新用户才进实验分组,检查isFirst："+CacheUtil.isFirst())
            if (!CacheUtil.isFirst()) { // 如果不是新用户，直接返回
                return
            }
        }

        // 根据权重分配分组
        val assignedGroup = assignGroup(testKey)
        Log.i(tag, "初始化新的测试值，testKey:$testKey, groupId:$assignedGroup")
        saveGroup(testKey,assignedGroup)
    }

    /**
     * 根据组id 保存组别，并上报 Firebase
     */
    private fun saveGroup(testKey: String,assignedGroup:Int) {
        val testConfig = getTestConfig(testKey) ?: return
        
        // 保存分组
        Preferences.global.putInt(testKey, assignedGroup)
        debugManager.updateTestValue(testKey, assignedGroup)
        // -1 is still stored, so the user counts as initialized, but no event is logged.
        if (assignedGroup!=-1) {
            Log.i(tag, "保存分组,当前${testConfig.testName},value:$assignedGroup")

            // 上报分组
            val group = testConfig.groups.find { it.id == assignedGroup }
            // An id with no matching group is saved without an event.
            if (group != null) {
                FirebaseLogger.logEvent(group.firebaseEvent)
                Log.i(tag, "保存分组,description:${group.description}上报firebase:${group.firebaseEvent}")
            }
        }else{
            Log.i(tag, "保存分组,当前${testConfig.testName},value:$assignedGroup(未进组)")
        }
    }

    /**
     * 更新测试值并触发回调, 当选组修改的时候调用这里
     */
    fun updateTestValue(testKey: String, value: Int) {
        Log.i(tag, "更新测试值,testKey:$testKey,value:$value")
        
        val testConfig = getTestConfig(testKey) ?: return

        
        // 更新调试管理器中的值
        debugManager.updateTestValue(testKey, value)
        
        // 触发回调
        testConfig.onGroupChanged?.invoke(value)
    }
    
    /**
     * 根据权重分配分组
     */
    private fun assignGroup(testKey: String): Int {
        val testConfig = getTestConfig(testKey) ?: return -1
        
        // 计算总比例
        var totalProportion = 0
        // Proportions are read as percentages of the 0..99 draw below.
        testConfig.groups.forEach{ totalProportion += it.proportion}
        
        // 如果总比例超过100，缩放比例
        val proportions = if (totalProportion > 100) {
            Log.e(tag, "$testKey 警告：总比例($totalProportion%)超过100%，将按比例缩放到100%")
            // Example: 60, 60, 30 totals 150 and scales to 40, 40, 20. Truncating to Int can leave
            // the sum short: 50, 50, 50 becomes 33, 33, 33, and the last group gets +1 to reach
            // 100.
            val scaledProportions = testConfig.groups.map { group ->
                (group.proportion * 100.0 / totalProportion).toInt()
            }
            // 调整缩放后的比例总和，确保等于100
            val scaledTotal = scaledProportions.sum()
            val adjustment = 100 - scaledTotal
            if (adjustment != 0) {
                // 将差值加到最后一个分组上
                val adjustedProportions = scaledProportions.toMutableList()
                adjustedProportions[adjustedProportions.size - 1] += adjustment
                adjustedProportions.toList()
            }else{
                scaledProportions
            }
        } else {
            testConfig.groups.map { it.proportion }
        }
        Log.i(tag, "$testKey 使用比例: ${proportions.joinToString(":")}, 总和: ${proportions.sum()}")
        
        // 生成0-99的随机数，对应0-99%的概率区间
        val random = (0..99).random()
        
        // 根据权重选择分组
        var accumulatedProportion = 0
        // Cumulative walk: with proportions 34/33/33, a draw of 0–33 gives the first group, 34–66
        // the second and 67–99 the third.
        testConfig.groups.forEachIndexed { index, group ->
            accumulatedProportion += proportions[index]
            if (random < accumulatedProportion) {
                return group.id
            }
        }
        
        // 如果没有成功分配（可能是因为总比例小于100，或者随机数落在了空出来的百分比区间），记录日志
        val finalTotal = proportions.sum()
        // Reached only when proportions sum below 100; for a total of 80, draws 80–99 fall outside
        // every group and return -1.
        if (finalTotal < 100) {
            Log.i(tag, "$testKey 用户未入组，随机数:$random, 总比例:$finalTotal%, 剩余:${100 - finalTotal}%")
        }
        
        // 如果总比例不足100，可能会进入这里（随机数落在了空出来的百分比区间，用户不参与实验）
        return -1
    }
}
