/*
 * Forwards A/B test lookups and resets to a RemoteABTestManager: each function passes its
 * arguments to the manager method of the same name and returns that result unchanged.
 */
package com.jalvofen.panda.app.util

import com.jalvofen.panda.app.util.abtest.RemoteABTestManager
import com.jalvofen.panda.app.util.abtest.RemoteTestItem

object RemoteABTest {

    /**
     * Fetched once, when this object is first used, and shared by every call below.
     */
    private val manager = RemoteABTestManager.getInstance()

    fun getCurrentGroup(testKey: String): Int {
        return manager.getCurrentGroup(testKey)
    }

    fun getTestStatus(testKey: String): String {
        return manager.getTestStatus(testKey)
    }

    fun getTestConfig(testKey: String): RemoteTestItem? {
        return manager.getTestConfig(testKey)
    }

    fun forceReassign(testKey: String) {
        manager.forceReassign(testKey)
    }

    fun clearAllTests() {
        manager.clearAllTests()
    }

}
