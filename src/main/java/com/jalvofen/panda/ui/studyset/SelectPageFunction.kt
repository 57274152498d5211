/*
 * Adapts the view model's page selection into an (Int) -> Unit function, forwarding each index
 * unchanged.
 */
package com.jalvofen.panda.ui.studyset

internal class SelectPageFunction(private val receiver: StudySetCreationViewModel) : (Int) -> Unit {
    fun selectPage(index: Int): Unit = receiver.selectPage(index)
    override fun invoke(index: Int) { selectPage(index) }
}
