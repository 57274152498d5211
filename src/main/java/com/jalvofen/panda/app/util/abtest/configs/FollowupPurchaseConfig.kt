/*
 * Defines the followupPurchaseTest experiment with four groups, ids 0 to 3. Each group has
 * proportion 25 and its own Firebase event. The groups are an unlimited control and three
 * free-quota variants. When the group changes, onGroupChanged clears the stored follow-up usage,
 * so counts made under one group's rules do not carry over into the next group.
 */
package com.jalvofen.panda.app.util.abtest.configs

import com.jalvofen.panda.app.util.abtest.BaseABTestConfig
import com.jalvofen.panda.app.util.abtest.TestGroupImpl
import com.jalvofen.panda.preference.MMKVGlobalPreferences
import com.jalvofen.panda.preference.Preferences

/**
 * 追问试用实验配置
 *
 * 实验Key: followupPurchaseTest
 *
 * 分组:
 * - 对照组 (id=0): 无限制
 * - 实验组A (id=1): 总共免费4道题
 * - 实验组B (id=2): 每天免费2道题
 * - 实验组C (id=3): 每天免费2道题 + 点击弹窗提示
 */
class FollowupPurchaseConfig : BaseABTestConfig() {

    override val testKey: String = "followupPurchaseTest"

    override val testName: String = "追问试用实验"

    /**
     * The descriptions set each group's quota: id 1 allows 4 free questions in total, and ids 2
     * and 3 allow 2 per day. Id 3 also shows a prompt on click.
     */
    override val groups: List<TestGroupImpl> = listOf(
        TestGroupImpl(
            id = 0,
            name = "对照组",
            description = "无限制",
            proportion = 25,
            firebaseEvent = "TEST_Android_FollowupPurchase_Ctl"
        ),
        TestGroupImpl(
            id = 1,
            name = "实验组A",
            description = "总共免费4道题",
            proportion = 25,
            firebaseEvent = "TEST_Android_FollowupPurchase_TestA"
        ),
        TestGroupImpl(
            id = 2,
            name = "实验组B",
            description = "每天免费2道题",
            proportion = 25,
            firebaseEvent = "TEST_Android_FollowupPurchase_TestB"
        ),
        TestGroupImpl(
            id = 3,
            name = "实验组C",
            description = "每天免费2道题 + 点击弹窗提示",
            proportion = 25,
            firebaseEvent = "TEST_Android_FollowupPurchase_TestC"
        )
    )

    override val onGroupChanged: (Int) -> Unit = {
        clearCheckAskVipUsage(it)
    }

    /**
     * A/B实验分组切换回调
     */
    // 用于清空追问次数
    private fun clearCheckAskVipUsage(groupId: Int) {
        // The whole store named checkAskVipUsage is cleared, whatever the new group id is.
        val checkAskVipUsage = Preferences.getPreference<MMKVGlobalPreferences>(
            MMKVGlobalPreferences::class.java,
            "checkAskVipUsage"
        )
        checkAskVipUsage.clear()
    }
}
