/*
 * Defines the deepSeek 3.2 experiment under the key deepSeek32Test, with a control group 0 and
 * group A 1.
 */
package com.jalvofen.panda.app.util.abtest.configs

import com.jalvofen.panda.app.util.abtest.BaseABTestConfig
import com.jalvofen.panda.app.util.abtest.TestGroupImpl

class TestDsConfig : BaseABTestConfig() {
    override val testKey = "deepSeek32Test"
    override val testName = "deepSeek 3.2实验"

    /**
     * Being lazy, this two-item list is created on first access and then kept for the life of the
     * instance.
     */
    override val groups by lazy { createGroups() }

    companion object {
        private fun createGroups() = listOf(
            TestGroupImpl(0, "对照组", "旧版逻辑", 50, "TEST_Android_DS_Ctrl"),
            TestGroupImpl(1, "实验组A", "3.2版本", 50, "TEST_Android_DS_TESTA"),
        )
    }
    override val onGroupChanged: (Int) -> Unit = {}
}
