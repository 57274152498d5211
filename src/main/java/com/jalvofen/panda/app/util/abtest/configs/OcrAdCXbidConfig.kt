/*
 * Defines the CloudX bidding A/B test for the OCR interstitial slot. Group 0 is weighted 10 and
 * group 1 is weighted 90, and the group list is built once, on first use.
 */
package com.jalvofen.panda.app.util.abtest.configs

import com.jalvofen.panda.app.util.abtest.BaseABTestConfig
import com.jalvofen.panda.app.util.abtest.TestGroupImpl

/**
 * CloudX 比价实验（OCR 插页位）
 *   对照组（0）：解题插页维持原 Paul 架构请求逻辑
 *   实验组A（1）：集成 CloudX，对实验组用户初始化 CloudX，并行比价
 */
class OcrAdCXbidConfig : BaseABTestConfig() {
    override val testKey = "ocrAdCXbidTest"
    override val testName = "CloudX 比价实验（OCR 插页位）"

    /**
     * isNewUser reports this flag, which starts as false.
     */
    private var newUser = false

    fun handleGroupChanged(groupId: Int) {
    }

    /**
     * Each read of onGroupChanged builds a fresh lambda that forwards the group id to
     * handleGroupChanged.
     */
    override val onGroupChanged: ((groupId: Int) -> Unit)
        get() = { groupId -> handleGroupChanged(groupId) }

    override fun isNewUser(): Boolean = newUser

    // 懒加载创建组列表
    val groupsLazy by lazy { createGroups() }

    // 创建组列表
    private fun createGroups(): List<TestGroupImpl> {
        return listOf(
            TestGroupImpl(
                name = "对照组",
                description = "解题插页维持原 Paul 架构请求逻辑",
                proportion = 10,
                firebaseEvent = "Test_Android_CXbid_Ctl",
                id = 0
            ),
            TestGroupImpl(
                name = "实验组A",
                description = "集成 CloudX，对实验组用户初始化 CloudX，并行比价",
                proportion = 90,
                firebaseEvent = "Test_Android_CXbid_TestA",
                id = 1
            )
        )
    }

    /**
     * Returns the lazily built list, so every read after the first gets the same instance.
     */
    override val groups: List<TestGroupImpl>
        get() = groupsLazy
}
