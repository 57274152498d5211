/*
 * Defines the answer feedback experiment by extending BaseABTestConfig, with a fixed key, a
 * control group 0 and group A 1.
 */
package com.jalvofen.panda.app.util.abtest.configs

import com.jalvofen.panda.app.util.abtest.BaseABTestConfig
import com.jalvofen.panda.app.util.abtest.TestGroupImpl

/**
 * 用户反馈标签实验配置
 * 实验名称: 用户反馈标签实验
 */
class AnswerFeedbackConfig : BaseABTestConfig() {
    override val testKey = "answerFeedbackTest"
    override val testName = "用户反馈标签实验"

    override val groups = listOf(
        TestGroupImpl(0, "对照组", "控制组", 50, "TEST_Android_Answerfeedback_Ctl"),
        TestGroupImpl(1, "实验组A", "实验组A", 50, "TEST_Android_Answerfeedback_TestA"),
    )

    /**
     * Takes the new group number and does nothing with it.
     */
    override val onGroupChanged: (Int) -> Unit = {}
}
