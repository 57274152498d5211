/*
 * Forwards each request message string to the fragment's handleRequestMessage as a callback.
 */
package com.jalvofen.panda.ui.examprep

private class HandleRequestCallback(private val fragment: ExamPrepFragment) :
    (String) -> Unit {
    override fun invoke(request: String) {
        fragment.handleRequestMessage(request)
    }
}
