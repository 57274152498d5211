/*
 * Declares the highlight annotation A/B test, split evenly between a control group that keeps
 * highlighted citations off and an experiment group that turns them on, each with its own Firebase
 * event.
 */
package com.jalvofen.panda.app.util.abtest.configs

import com.jalvofen.panda.app.util.abtest.BaseABTestConfig
import com.jalvofen.panda.app.util.abtest.TestGroupImpl

/**
 * 高亮引用
 *  - 对照组1：不启用高亮引用
 *  - 实验组1：启用高亮引用
 */
class HighlightAnnotationConfig : BaseABTestConfig() {
    override val testKey = "highlightAnnotationTest"
    override val testName = "高亮引用实验"

    /**
     * The ids are 0 and 2, with no group 1, so the experiment group is identified by 2.
     */
    override val groups: List<TestGroupImpl> = listOf(
        TestGroupImpl(
            id = 0,
            name = "对照组1",
            description = "不启用高亮引用",
            proportion = 50,
            firebaseEvent = "TEST_G_Annotation_ControlV2"
        ),
        TestGroupImpl(
            id = 2,
            name = "实验组1",
            description = "启用高亮引用",
            proportion = 50,
            firebaseEvent = "TEST_G_Annotation_ExposedV2"
        )
    )

    override val onGroupChanged: (Int) -> Unit = { groupId ->
    }
}
