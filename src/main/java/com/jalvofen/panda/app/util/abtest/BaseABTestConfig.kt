package com.jalvofen.panda.app.util.abtest

/**
 * Base of the local A/B tests registered in ABTest: groups are [TestGroupImpl]s, a group change
 * always has a callback, no restart is needed, and every user is grouped unless [isNewUser] says
 * only new users are.
 */
abstract class BaseABTestConfig : ABTestConfig {
    abstract override val testKey: String
    abstract override val testName: String
    abstract override val groups: List<TestGroupImpl>
    override val onGroupChanged: (Int) -> Unit = {}
    override val requireRestart: Boolean = false

    override fun isNewUser(): Boolean = false

    /** Function form of [testKey]. */
    @JvmName("testKeyValue")
    fun getTestKey(): String = testKey
}
