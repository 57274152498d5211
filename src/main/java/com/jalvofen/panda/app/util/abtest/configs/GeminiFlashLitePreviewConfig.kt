/*
 * Defines a two-group A/B test keyed "androidGemini25FlashArtTest". Group 0 is the control with no
 * model restriction, group 1 uses 2.5 Flash, and each group logs its own Firebase event.
 */
package com.jalvofen.panda.app.util.abtest.configs

import com.jalvofen.panda.app.util.abtest.BaseABTestConfig
import com.jalvofen.panda.app.util.abtest.TestGroupImpl

/**
 * 文科-Gemini2.5flash解析：一半用户使用 2.5Flash ，一半对照用户不限模型
 */
class GeminiFlashLitePreviewConfig : BaseABTestConfig() {
    override val testKey = "androidGemini25FlashArtTest"
    override val testName = "2.5flash文科实验"

    /**
     * The proportions 50 and 50 add up to 100, an even split between ids 0 and 1.
     */
    override val groups: List<TestGroupImpl> = listOf(
        TestGroupImpl(
            id = 0,
            name = "对照组",
            description = "不限制",
            proportion = 50,
            firebaseEvent = "TEST_Android_Gemini_2_5_Flash_Arts_Ctl",
        ),
        TestGroupImpl(
            id = 1,
            name = "实验组A",
            description = "使用2.5flash",
            proportion = 50,
            firebaseEvent = "TEST_Android_Gemini_2_5_Flash_Arts_TestA",
        )
    )

    /**
     * Receives the new group id and runs nothing when the group changes.
     */
    override val onGroupChanged: (Int) -> Unit = { _ ->
    }
}
