/*
 * Resolves the host activity's view-model store on each call, so view models kept there are shared
 * with the activity.
 */
package com.jalvofen.panda.ui.examprep

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ExamPrepFragmentActivityStore(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
