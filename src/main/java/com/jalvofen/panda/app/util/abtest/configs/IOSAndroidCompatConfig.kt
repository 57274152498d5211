/*
 * Declares a two-group A/B test config under the key iosAndroidCompatTest. Group 0 is the control
 * and group 1 is the experiment. Each group has proportion 50 and is tied to the firebaseEvent
 * string shown.
 */
package com.jalvofen.panda.app.util.abtest.configs

import com.jalvofen.panda.app.util.abtest.BaseABTestConfig
import com.jalvofen.panda.app.util.abtest.TestGroupImpl

/**
 * iOS-Android同构实验配置
 *
 * - 对照组(TEST_iOS_Old)：旧版渲染
 * - 实验组(TEST_iOS_Android)：v9请求添加TEST_iOS_Android
 */
class IOSAndroidCompatConfig : BaseABTestConfig() {

    override val testKey: String = "iosAndroidCompatTest"

    override val testName: String = "iOS Android同构实验"

    /**
     * The proportions add up to 100 (50 + 50), and the groups are told apart by ids 0 and 1.
     */
    override val groups: List<TestGroupImpl> = listOf(
        TestGroupImpl(
            id = 0,
            name = "对照组",
            description = "旧版渲染",
            proportion = 50,
            firebaseEvent = "TEST_iOS_Old"
        ),
        TestGroupImpl(
            id = 1,
            name = "实验组",
            description = "v9请求添加TEST_iOS_Android",
            proportion = 50,
            firebaseEvent = "TEST_iOS_Android"
        )
    )

    override val onGroupChanged: (Int) -> Unit = { _ ->
        // 当前无需特殊处理
    }
}
