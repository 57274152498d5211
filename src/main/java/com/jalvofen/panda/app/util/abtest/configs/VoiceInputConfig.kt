/*
 * Defines the voiceInputTest experiment as a BaseABTestConfig. Control id 0 keeps voice input off
 * and treatment id 1 turns it on. Each group is weighted 50 and reports its own Firebase event
 * name. No group-change hook is overridden.
 */
package com.jalvofen.panda.app.util.abtest.configs

import com.jalvofen.panda.app.util.abtest.BaseABTestConfig
import com.jalvofen.panda.app.util.abtest.TestGroupImpl

/**
 * 语音输入功能实验配置
 *
 * 实验Key: voiceInputTest
 *
 * 分组:
 * - 对照组 (id=0): 不开启语音输入
 * - 实验组 (id=1): 开启语音输入
 */
class VoiceInputConfig : BaseABTestConfig() {

    override val testKey: String = "voiceInputTest"

    override val testName: String = "语音输入功能测试"

    override val groups: List<TestGroupImpl> = listOf(
        TestGroupImpl(
            id = 0,
            name = "对照组",
            description = "不开启语音输入",
            proportion = 50,
            firebaseEvent = "TEST_Android_Voice_Input_Control"
        ),
        TestGroupImpl(
            id = 1,
            name = "实验组",
            description = "开启语音输入",
            proportion = 50,
            firebaseEvent = "TEST_Android_Voice_Input_Test"
        )
    )
}
