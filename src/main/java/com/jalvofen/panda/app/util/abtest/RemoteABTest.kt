package com.jalvofen.panda.app.util.abtest

object RemoteABTest {
    /**
     * Every call goes to this one shared manager, fetched once when the object is first used.
     */
    private val abTestManager: RemoteABTestManager = RemoteABTestManager.getInstance()

    /**
     * 获取当前 A/B 测试组 ID
     * @param testKey A/B 测试的唯一标识符
     * @return 当前用户的 A/B 测试组 ID，可能为 null
     */
    fun getCurrentGroup(testKey: String): Int? {
        return abTestManager.getCurrentGroup(testKey)
    }
    
    /**
     * 获取当前 A/B 测试组 ID，如果未找到则返回 -1
     * @param testKey A/B 测试的唯一标识符
     * @return 当前用户的 A/B 测试组 ID，如果未找到则返回 -1
     */
    fun getCurrentGroupId(testKey: String): Int {
        // A missing group becomes -1, so callers of this method never get null.
        return getCurrentGroup(testKey) ?: -1
    }

    /**
     * 获取当前 A/B 测试的状态
     * @param testKey A/B 测试的唯一标识符
     * @return A/B 测试的状态
     */
    fun getTestStatus(testKey: String): String {
        return abTestManager.getTestStatus(testKey)
    }

    /**
     * 清除所有 A/B 测试
     */
    fun clearAllTests() {
        abTestManager.clearAllTests()
    }

    /**
     * 强制重新分配  A/B 测试的分配
     * @param testKey A/B 测试的唯一标识符
     */
    fun forceReassign(testKey: String) {
        abTestManager.forceReassign(testKey)
    }
}
