/*
 * Describes one experiment: its preference key, groups and restart flag. The default method reads
 * the stored group id back and maps it to that group's analytics event name.
 */
package com.jalvofen.panda.app.util.abtest

import com.jalvofen.panda.preference.Preferences

interface ABTestConfig {
    // 基础信息
    val testKey: String           // 实验key，用于存储
    val testName: String          // 实验名称，用于显示
    val groups: List<TestGroup>        // 分组配置
    val requireRestart: Boolean   // 是否需要重启
    fun isNewUser(): Boolean
    // 回调处理
    val onGroupChanged: ((Int) -> Unit)?  // 分组改变回调

    // 获取当前分组的执行后的命名，用于Firebase事件(返回当前分组的firebaseEvent,例如：a组,则返回"TEST_Android_Price_C")
    fun getCurrentTypeName(): String? {
        val currentGroupId = Preferences.global.getInt(testKey, -2)
        // A stored -2 means never assigned and -1 means left out of every group, so both yield
        // null, as does an id no group matches.
        if (currentGroupId < 0) return null

        val currentGroup = groups.find { it.id == currentGroupId }
        return currentGroup?.firebaseEvent
    }
}
