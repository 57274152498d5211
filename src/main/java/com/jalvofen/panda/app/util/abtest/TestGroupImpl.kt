package com.jalvofen.panda.app.util.abtest

/** A/B 测试组实现 */
data class TestGroupImpl(
    override val id: Int,
    override val name: String,
    override val description: String,
    override val proportion: Int,
    override val firebaseEvent: String
) : TestGroup
