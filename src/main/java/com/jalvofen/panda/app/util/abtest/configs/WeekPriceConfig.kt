/*
 * Defines the weekly-package price experiment with three groups split 34/33/33. The split sums to
 * exactly 100, so assignGroup never scales it and every user drawn lands in a group.
 */
package com.jalvofen.panda.app.util.abtest.configs

import com.jalvofen.panda.app.util.abtest.BaseABTestConfig
import com.jalvofen.panda.app.util.abtest.TestGroupImpl

class WeekPriceConfig : BaseABTestConfig() {
    /**
     * This key names the Preferences entry holding the stored group id.
     */
    override val testKey = "androidWeekPriceTest"
    override val testName = "周包价格实验"
    
    override val groups = listOf(
        TestGroupImpl(
            id = 0,
            name = "对照组",
            description = "首周1.99，次周6.99",
            proportion = 34,
            firebaseEvent = "TEST_Android_Price_C"
        ),
        TestGroupImpl(
            id = 1,
            name = "实验组1",
            description = "首周0.99，次周6.99",
            proportion = 33,
            firebaseEvent = "TEST_Android_Price_T1"
        ),
        TestGroupImpl(
            id = 2,
            name = "实验组2",
            description = "首周0.99，次周8.99",
            proportion = 33,
            firebaseEvent = "TEST_Android_Price_T2"
        )
    )
    
    /**
     * Returning false lets the manager assign existing users too, not only those for whom
     * CacheUtil.isFirst() is true.
     */
    override fun isNewUser() =false

}
