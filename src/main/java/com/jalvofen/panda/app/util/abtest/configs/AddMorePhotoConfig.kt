/*
 * Defines the addMorePhotoTest experiment for BaseABTestConfig. It has a key, a display name and
 * two groups. Control id 0 has no multi-page capture and treatment id 1 has it. Each group is
 * weighted 50 and has its own Firebase event name.
 */
package com.jalvofen.panda.app.util.abtest.configs

import com.jalvofen.panda.app.util.abtest.BaseABTestConfig
import com.jalvofen.panda.app.util.abtest.TestGroupImpl

/**
 * 多页拍 Add More 实验配置
 *
 * 实验Key: addMorePhotoTest
 *
 * 分组:
 * - 对照组 (id=0): 无多页拍
 * - 实验组 (id=1): 多页拍
 */
class AddMorePhotoConfig : BaseABTestConfig() {

    override val testKey: String = "addMorePhotoTest"

    override val testName: String = "多页拍Add More实验"

    override val groups: List<TestGroupImpl> = listOf(
        TestGroupImpl(
            id = 0,
            name = "对照组",
            description = "无多页拍",
            proportion = 50,
            firebaseEvent = "TEST_Android_Add_More_Off"
        ),
        TestGroupImpl(
            id = 1,
            name = "实验组",
            description = "多页拍",
            proportion = 50,
            firebaseEvent = "TEST_Android_Add_More_On"
        )
    )
}
