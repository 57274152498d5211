/*
 * Declares a two-group A/B test on the gemini3 model: a control group that keeps current behaviour
 * and a group that uses gemini3 for solving, each with proportion 50 and its own Firebase event
 * name.
 */
package com.jalvofen.panda.app.util.abtest.configs

import com.jalvofen.panda.app.util.abtest.BaseABTestConfig
import com.jalvofen.panda.app.util.abtest.TestGroupImpl

/**
 * GEMINI 3 FLASH 模型实验
 */
class Gemini3FlashTest : BaseABTestConfig() {
    override val testKey: String = "androidGemini3FlashTest"

    override val testName: String = "gemini3算法测试"

    /**
     * 组定义:
     * 0: 不变
     * 1: gemini3解题
     */
    override val groups: List<TestGroupImpl> = listOf(
        TestGroupImpl(
            0, "对照组", "不变",
            proportion = 50,
            firebaseEvent = "TEST_Android_Gemini_3_Flash_Ctl"
        ),
        TestGroupImpl(
            1, "实验组A", "gemini3解题",
            proportion = 50,
            firebaseEvent = "TEST_Android_Gemini_3_Flash_TestA"
        ),
    )

    /**
     * The getter returns a lambda that does nothing, so switching groups runs no extra code here.
     */
    override val onGroupChanged: (Int) -> Unit
        get() = {
        }
}
