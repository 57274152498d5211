/*
 * Adapts the view model's page selection into an (Int) -> Unit function, forwarding each index
 * unchanged.
 */
package com.jalvofen.panda.ui.studyset

internal class StudySetCreationActivityInitView1(private val receiver: StudySetCreationViewModel) : (Int) -> Unit {
    fun selectPage(index: Int): Unit = receiver.selectPage(index)
    override fun invoke(p1: Int) { selectPage(p1) }
}
