/*
 * Calls the fragment's prepare when invoked, as a no-argument function object.
 */
package com.jalvofen.panda.ui.examprep

private class PrepareAction(private val fragment: ExamPrepFragment) :
    () -> Unit {
    override fun invoke() {
        fragment.prepare()
    }
}
