/*
 * Declares the fields of one A/B test group, which TestGroupImpl implements as a data class.
 */
package com.jalvofen.panda.app.util.abtest

/** A/B 测试组 */
interface TestGroup {
    val id: Int
    val name: String
    val description: String
    val proportion: Int
    val firebaseEvent: String
}
