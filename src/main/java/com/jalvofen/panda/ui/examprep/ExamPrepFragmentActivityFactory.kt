/*
 * Returns the host activity's default view-model factory each time it is invoked, not when it is
 * constructed.
 */
package com.jalvofen.panda.ui.examprep

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ExamPrepFragmentActivityFactory(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
    /**
     * Calling this before the fragment is attached throws.
     */
    override fun invoke(): ViewModelProvider.Factory =
        fragment.requireActivity().defaultViewModelProviderFactory
}
