/*
 * Wraps the fragment's finish call as a no-argument function object.
 */
package com.jalvofen.panda.ui.examprep

private class FinishAction(private val fragment: ExamPrepFragment) :
    () -> Unit {
    override fun invoke() {
        fragment.finish()
    }
}
