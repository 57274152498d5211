/*
 * Configures a two-group A/B test, a control group and one variant, each with its own Firebase
 * event name, by overriding the key, name, group list and group-change callback of
 * BaseABTestConfig.
 */
package com.jalvofen.panda.app.util.abtest.configs

import com.jalvofen.panda.app.util.abtest.BaseABTestConfig
import com.jalvofen.panda.app.util.abtest.TestGroupImpl

/**
 * v9解题实验
 *
 * 对照组：不变
 * 实验组A：v9解题
 */
class SolveV9Config : BaseABTestConfig() {
    
    override val testKey = "solveV9Test"
    override val testName = "v9解题实验"
    /**
     * Both groups set proportion 50, so they carry equal weight.
     */
    override val groups: List<TestGroupImpl> = listOf(
        // 对照组：不变
        TestGroupImpl(
            id = 0,
            name = "对照组",
            description = "不变",
            proportion = 50,
            firebaseEvent = "TEST_Android_Solve_V9_CtlV3"
        ),
        // 实验组A：v9解题
        TestGroupImpl(
            id = 1,
            name = "实验组A",
            description = "v9解题",
            proportion = 50,
            firebaseEvent = "TEST_Android_Solve_V9_TestAV3"
        )
    )

    /**
     * Bound to a no-op, so a group change runs no extra code here.
     */
    override val onGroupChanged: ((Int) -> Unit) = ::ignoreGroupChange

    private fun ignoreGroupChange(index: Int) {
        // 无特殊处理
    }
}
