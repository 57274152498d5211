/*
 * Declares the multilingual solving A/B test with four groups. Besides the control, A solves in
 * the OCR language and B solves in the device language. C also adds a language switch on the
 * answer page. The experiment groups apply only when the device language is not English.
 */
package com.jalvofen.panda.app.util.abtest.configs

import com.jalvofen.panda.app.util.LanguageUtil
import com.jalvofen.panda.app.util.abtest.BaseABTestConfig
import com.jalvofen.panda.app.util.abtest.TestGroupImpl

/**
 * 多语言解题
 *  - 对照组
 *  - 组A：手机设备语言不为英语，默认用OCR语言解
 *  - 组B：手机设备语言不为英语，默认用手机设备语言解
 *  - 组C：手机设备语言不为英语，默认用手机设备语言解；增加答案页切换语言功能
 */
class LocalizationV2Config : BaseABTestConfig() {
    override val testKey = "localizationSolveTransTest"
    override val testName = "多语言解题实验V2"

    /**
     * Four groups at 25 each add up to 100, with ids 0 through 3 in order.
     */
    override val groups: List<TestGroupImpl> = listOf(
        TestGroupImpl(
            id = 0,
            name = "对照组",
            description = "对照组",
            proportion = 25,
            firebaseEvent = "TEST_Android_LocalizationV3_Ctl"
        ),
        TestGroupImpl(
            id = 1,
            name = "实验组A",
            description = "手机设备语言不为英语，默认用OCR语言解",
            proportion = 25,
            firebaseEvent = "TEST_Android_LocalizationV3_TestA"
        ),
        TestGroupImpl(
            id = 2,
            name = "实验组B",
            description = "手机设备语言不为英语，默认用手机设备语言解",
            proportion = 25,
            firebaseEvent = "TEST_Android_LocalizationV3_TestB"
        ),
        TestGroupImpl(
            id = 3,
            name = "实验组C",
            description = "手机设备语言不为英语，默认用手机设备语言解；增加答案页切换语言功能，解题语言以答案页切换的语言为准",
            proportion = 25,
            firebaseEvent = "TEST_Android_LocalizationV3_TestC"
        )
    )

    /**
     * Ignores the new group id and clears the stored preferred solve language on every change, so
     * a language saved under the old group is not reused.
     */
    override val onGroupChanged: (Int) -> Unit = {
        LanguageUtil.clearPreferredSolveLanguage()
    }
}
