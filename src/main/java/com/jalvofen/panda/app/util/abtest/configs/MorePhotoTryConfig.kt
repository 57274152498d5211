/*
 * Defines the morePhotoTryTest experiment with three groups, ids 0 to 2. Each group has proportion
 * 33 and its own Firebase event. The control has no limit, group A allows 4 free uses in total and
 * group B allows 2 free per day. On a group change, onGroupChanged clears the morePhotoTryUsage
 * store, so past trial usage does not count against the new group's quota.
 */
package com.jalvofen.panda.app.util.abtest.configs

import com.jalvofen.panda.app.util.abtest.BaseABTestConfig
import com.jalvofen.panda.app.util.abtest.TestGroupImpl
import com.jalvofen.panda.preference.MMKVGlobalPreferences
import com.jalvofen.panda.preference.Preferences

/**
 * 整页拍多题试用实验配置
 *
 * 实验Key: morePhotoTryTest
 *
 * 分组:
 * - 对照组 (id=0): 不限制
 * - 实验组A (id=1): 总共免费4次
 * - 实验组B (id=2): 每天免费2次
 */
class MorePhotoTryConfig : BaseABTestConfig() {

    override val testKey: String = "morePhotoTryTest"

    override val testName: String = "整页拍多题试用实验"

    override val groups: List<TestGroupImpl> = listOf(
        TestGroupImpl(
            id = 0,
            name = "对照组",
            description = "不限制",
            proportion = 33,
            firebaseEvent = "TEST_Android_More_Photo_Try_Ctl"
        ),
        TestGroupImpl(
            id = 1,
            name = "实验组A",
            description = "总共免费4次",
            proportion = 33,
            firebaseEvent = "TEST_Android_More_Photo_Try_TestA"
        ),
        TestGroupImpl(
            id = 2,
            name = "实验组B",
            description = "每天免费2次",
            proportion = 33,
            firebaseEvent = "TEST_Android_More_Photo_Try_TestB"
        )
    )

    override val onGroupChanged: (Int) -> Unit = {
        clearMorePhotoTryUsage(it)
    }

    /**
     * A/B实验分组切换回调
     */
    // 用于清空整页拍多题试用次数
    private fun clearMorePhotoTryUsage(groupId: Int) {
        // The whole store is cleared regardless of the new group id. Usage from any earlier group
        // is discarded.
        val morePhotoTryUsage = Preferences.getPreference<MMKVGlobalPreferences>(
            MMKVGlobalPreferences::class.java,
            "morePhotoTryUsage"
        )
        morePhotoTryUsage.clear()
    }
}
