/*
 * Declares a view model that only inherits BaseViewModel behaviour.
 */
package com.jalvofen.panda.ui.main.me

import com.jalvofen.libbase.viewmodel.BaseViewModel

class AboutMeModel : BaseViewModel()
