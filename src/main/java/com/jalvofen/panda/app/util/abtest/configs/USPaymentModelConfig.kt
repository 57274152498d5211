/*
 * Defines the US payment-model A/B test: a fixed test key, a display name and three groups, with
 * CacheUtil clearing US experiment data whenever the assigned group changes.
 */
package com.jalvofen.panda.app.util.abtest.configs

import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.app.util.abtest.BaseABTestConfig
import com.jalvofen.panda.app.util.abtest.TestGroupImpl

class USPaymentModelConfig : BaseABTestConfig() {

    override val testKey: String = "usPaymentModelTest"

    /**
     * 重置实验数据
     */
    override val onGroupChanged: (Int) -> Unit = {
        CacheUtil.clearUSExperimentData()
    }
    override val testName: String = "美国区付费模式实验"

    /**
     * The fourth arguments 33, 33 and 34 sum to 100 across the three groups.
     */
    override val groups: List<TestGroupImpl> = listOf(
        TestGroupImpl(0, "对照组", "广告模式", 33, "Test_Payment_Model_Control"),
        TestGroupImpl(1, "实验组A", "每日2题+A价格", 33, "Test_Payment_Model_TESTA"),
        TestGroupImpl(2, "实验组B", "每日2题+B价格", 34, "Test_Payment_Model_TESTB")
    )

}
