/*
 * Defines the SP payment A/B test, with a control group 0 and an experiment group 1 split 50/50.
 * Group changes are forwarded to handleGroupChanged.
 */
package com.jalvofen.panda.app.util.abtest.configs

import com.jalvofen.panda.app.util.abtest.BaseABTestConfig
import com.jalvofen.panda.app.util.abtest.TestGroupImpl

class SpPaymentConfig : BaseABTestConfig() {
    override val testKey: String = "spPaymentTest"
    override val testName: String = "SP 实验"

    /**
     * Built eagerly when the config is constructed, unlike the lazy list in OcrAdCXbidConfig.
     */
    override val groups: List<TestGroupImpl> = listOf(
        TestGroupImpl(
            id = 0,
            name = "对照组",
            description = "原有流程",
            proportion = 50,
            firebaseEvent = "TEST_SP_Payment_Control"
        ),
        TestGroupImpl(
            id = 1,
            name = "实验组",
            description = "流程",
            proportion = 50,
            firebaseEvent = "TEST_SP_Payment_Experiment"
        )
    )

    /**
     * A new forwarding lambda is created on every read.
     */
    override val onGroupChanged: ((groupId: Int) -> Unit)
        get() = { groupId -> handleGroupChanged(groupId) }

    private fun handleGroupChanged(groupId: Int) {
    }
}
