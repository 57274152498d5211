package com.jalvofen.panda.ui.welcome

import com.jalvofen.libbase.viewmodel.BaseViewModel

/**
 * 欢迎页ViewModel
 */
class WelcomeViewModel : BaseViewModel()
