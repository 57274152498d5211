/*
 * Holds mutable LiveData that callers set and observe for coins mode, free mode, coin count and
 * balance text; userInfo wraps UserManager's current user in a new LiveData on each read.
 */
package com.jalvofen.panda.app.event

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.panda.data.model.bean.UserInfo
import com.jalvofen.panda.user.manager.UserManager

class AppViewModel : BaseViewModel() {

    var isUserHasOpenCoinsMode = MutableLiveData<Boolean>()
    var isUserHasOpenFreeMode = MutableLiveData<Boolean>()

    var coinsCount = MutableLiveData<Int>()

    var balanceCount = MutableLiveData<String>()

    /** The current user (UserManager's), read through value. */
    val userInfo: LiveData<UserInfo?> get() = MutableLiveData(UserManager.userInfoData)
}
