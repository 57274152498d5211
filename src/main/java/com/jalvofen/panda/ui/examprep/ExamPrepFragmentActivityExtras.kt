/*
 * Builds view-model creation extras for a fragment, taken from its host activity.
 */
package com.jalvofen.panda.ui.examprep

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class ExamPrepFragmentActivityExtras(
    private val extrasProducer: (() -> CreationExtras)?,
    private val fragment: Fragment,
) : () -> CreationExtras {
    /**
     * The activity's defaults apply only when no producer is given, and requireActivity throws
     * when the fragment has no activity.
     */
    override fun invoke(): CreationExtras =
        extrasProducer?.invoke() ?: fragment.requireActivity().defaultViewModelCreationExtras
}
