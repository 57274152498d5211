/*
 * Forwards each action string to the fragment's handleHostAction as a callback.
 */
package com.jalvofen.panda.ui.examprep

private class HandleActionCallback(private val fragment: ExamPrepFragment) :
    (String) -> Unit {
    override fun invoke(action: String) {
        fragment.handleHostAction(action)
    }
}
