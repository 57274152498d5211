package com.jalvofen.panda.app.event

import androidx.lifecycle.MutableLiveData
import com.jalvofen.libbase.viewmodel.BaseViewModel

/**
 * Balance is kept as display text, unlike the integer coins count.
 */
class AppViewModel : BaseViewModel() {

    var isUserHasOpenCoinsMode = MutableLiveData<Boolean>()
    var isUserHasOpenFreeMode = MutableLiveData<Boolean>()

    var coinsCount = MutableLiveData<Int>()

    var balanceCount = MutableLiveData<String>()
}
