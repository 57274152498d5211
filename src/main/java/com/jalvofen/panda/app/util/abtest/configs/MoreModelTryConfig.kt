/*
 * Defines the moreModelTryTest experiment with three groups, ids 0 to 2. Each group has proportion
 * 33 and its own Firebase event. Control forbids multi-model solving, group A allows 4 free
 * questions in total and group B allows 2 free per day. A group change clears the
 * moreModelTryUsage store, so trial usage counted under the old group is not kept.
 */
package com.jalvofen.panda.app.util.abtest.configs

import com.jalvofen.panda.app.util.abtest.BaseABTestConfig
import com.jalvofen.panda.app.util.abtest.TestGroupImpl
import com.jalvofen.panda.preference.MMKVGlobalPreferences
import com.jalvofen.panda.preference.Preferences

/**
 * 解题多模型试用实验配置
 *
 * 实验Key: moreModelTryTest
 *
 * 分组:
 * - 对照组 (id=0): 不允许使用
 * - 实验组A (id=1): 总共免费4道题
 * - 实验组B (id=2): 每天免费2道题
 */
class MoreModelTryConfig : BaseABTestConfig() {

    override val testKey: String = "moreModelTryTest"

    override val testName: String = "解题多模型试用实验"

    override val groups: List<TestGroupImpl> = listOf(
        TestGroupImpl(
            id = 0,
            name = "对照组",
            description = "不允许使用",
            proportion = 33,
            firebaseEvent = "TEST_Android_More_Model_Try_Ctl"
        ),
        TestGroupImpl(
            id = 1,
            name = "实验组A",
            description = "总共免费4道题",
            proportion = 33,
            firebaseEvent = "TEST_Android_More_Model_Try_TestA"
        ),
        TestGroupImpl(
            id = 2,
            name = "实验组B",
            description = "每天免费2道题",
            proportion = 33,
            firebaseEvent = "TEST_Android_More_Model_Try_TestB"
        )
    )

    override val onGroupChanged: (Int) -> Unit = {
        clearMoreModelTryUsage(it)
    }

    /**
     * A/B实验分组切换回调
     */
    // 用于清空多模型试用次数
    private fun clearMoreModelTryUsage(groupId: Int) {
        // The entire store is emptied whatever group the user moved to. This drops both
        // total-style and daily-style usage records alike.
        val moreModelTryUsage = Preferences.getPreference<MMKVGlobalPreferences>(
            MMKVGlobalPreferences::class.java,
            "moreModelTryUsage"
        )
        moreModelTryUsage.clear()
    }
}
