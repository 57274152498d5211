/*
 * Declares a view model that adds no members to BaseViewModel.
 */
package com.jalvofen.panda.ui.welcome

import com.jalvofen.libbase.viewmodel.BaseViewModel

class SelectGuideViewModel : BaseViewModel()
