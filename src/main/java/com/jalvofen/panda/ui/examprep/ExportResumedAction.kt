/*
 * A no-argument function object whose invoke performs no work.
 */
package com.jalvofen.panda.ui.examprep

class ExportResumedAction : () -> Unit {
    override fun invoke() {}
}
