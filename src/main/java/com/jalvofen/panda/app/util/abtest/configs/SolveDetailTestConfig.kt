/*
 * Defines the solve detail experiment under the key solveDetailTestV4, with a control group 0 and
 * group A 1.
 */
package com.jalvofen.panda.app.util.abtest.configs

import com.jalvofen.panda.app.util.abtest.BaseABTestConfig
import com.jalvofen.panda.app.util.abtest.TestGroupImpl

/**
 * 解题展示实验配置
 * 实验名称: 解题展示实验
 */
class SolveDetailTestConfig : BaseABTestConfig() {
    override val testKey = "solveDetailTestV4"
    override val testName = "解题展示实验"

    /**
     * The list is built on first read and then reused, so each instance calls createGroups only
     * once.
     */
    override val groups by lazy { createGroups() }

    companion object {
        private fun createGroups() = listOf(
            TestGroupImpl(0, "对照组", "都使用多web", 50, "TEST_Solve_Detail_CtlV4"),
            TestGroupImpl(1, "实验组A", "历史页进入，使用多web", 50, "TEST_Solve_Detail_TestAV4"),
        )
    }

    override val onGroupChanged: (Int) -> Unit = {}
}
