/*
 * Calls the fragment's resetState when invoked, as a no-argument function object.
 */
package com.jalvofen.panda.ui.examprep

private class InvalidatePageResourcesAction(private val fragment: ExamPrepFragment) :
    () -> Unit {
    override fun invoke() {
        fragment.resetState()
    }
}
