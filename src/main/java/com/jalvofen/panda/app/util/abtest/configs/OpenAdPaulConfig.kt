/*
 * Declares the splash-ad A/B test keyed "openAdPaulTestV2", split 50/50 between a control using
 * l+g with fallback and an experiment group using j+k with fallback.
 */
package com.jalvofen.panda.app.util.abtest.configs

import com.jalvofen.panda.app.util.abtest.BaseABTestConfig
import com.jalvofen.panda.app.util.abtest.TestGroupImpl

/**
 * 开屏paul实验：一半用户使用 l+g ，一半使用 j+k
 */
class OpenAdPaulConfig : BaseABTestConfig() {
    override val testKey = "openAdPaulTestV2"
    override val testName = "开屏paul实验分组"

    override val groups: List<TestGroupImpl> = listOf(
        TestGroupImpl(
            id = 0,
            name = "对照组",
            description = "l+g+兜底",
            proportion = 50,
            firebaseEvent = "Test_Android_HotStartPaulV2_TestA"
        ),
        TestGroupImpl(
            id = 1,
            name = "实验组A",
            description = "j+k+兜底",
            proportion = 50,
            firebaseEvent = "Test_Android_HotStartPaulV2_TestB"
        )
    )

    override val onGroupChanged: (Int) -> Unit = { groupId ->
    }

    /**
     * Overrides the base check so that this test always reports the user as not new.
     */
    override fun isNewUser(): Boolean {
        return false
    }
}
