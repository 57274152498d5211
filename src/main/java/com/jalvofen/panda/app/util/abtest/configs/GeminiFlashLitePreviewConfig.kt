package com.jalvofen.panda.app.util.abtest.configs

import com.jalvofen.panda.app.util.abtest.BaseABTestConfig
import com.jalvofen.panda.app.util.abtest.TestGroupImpl

/**
 * 文科-Gemini2.5flash解析：一半用户使用 2.5Flash ，一半对照用户不限模型
 */
class GeminiFlashLitePreviewConfig : BaseABTestConfig() {
    /**
     * Equal weights of 50 give each group the same share; group 0 keeps the model unrestricted and
     * group 1 uses 2.5 Flash.
     */
    override val testKey = "androidGemini25FlashArtTest"
    override val testName = "2.5flash文科实验"

    override val groups: List<TestGroupImpl> = listOf(
        TestGroupImpl(
            testGroup = 0,
            testGroupName = "对照组",
            dRegion = "不限制",
            weight = 50,
            posId = "TEST_Android_Gemini_2_5_Flash_Arts_Ctl",
        ),
        TestGroupImpl(
            testGroup = 1,
            testGroupName = "实验组A",
            dRegion = "使用2.5flash",
            weight = 50,
            posId = "TEST_Android_Gemini_2_5_Flash_Arts_TestA",
        )
    )

    /**
     * Switching groups leaves nothing to reset, so this does nothing.
     */
    override val onGroupChanged: (Int) -> Unit = { _ ->
    }
}
