/*
 * Exposes the login state and user name to the Me screen as LiveData, fed from two sources: a
 * collector on UserManager.userEventFlow started in init, and a direct read of UserManager's
 * current state right after it. Both paths write with postValue, so updates may come from any
 * thread and the last posted value wins. Events that carry user info go through applyUserInfo,
 * while anonymous login and logout clear both values.
 */
package com.jalvofen.panda.ui.main.me

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.panda.data.model.bean.UserInfo
import com.jalvofen.panda.user.manager.UserEvent
import com.jalvofen.panda.user.manager.UserManager
import kotlinx.coroutines.launch

class MeViewModel : BaseViewModel() {

    val loginState = MutableLiveData<Boolean>()
    val username = MutableLiveData<String>()

    init {
        // 监听用户事件
        viewModelScope.launch {
            // The collector lives in viewModelScope and stops when the ViewModel is cleared; a
            // success event whose userInfo is null changes nothing.
            UserManager.userEventFlow.collect { event ->
                when (event) {
                    is UserEvent.LoginSuccess -> event.userInfo?.let { applyUserInfo(it) }

                    is UserEvent.LoginSyncSuccess -> event.userInfo?.let { applyUserInfo(it) }

                    is UserEvent.AnonymousLoginSuccess,
                    is UserEvent.AnonymousSyncLoginSuccess,
                    is UserEvent.LogoutSuccess -> {
                        loginState.postValue(false)
                        username.postValue("")
                    }

                    is UserEvent.LoginFailure -> {
                        // Unlike the branch above, a failure leaves username as it was.
                        loginState.postValue(false)
                    }
                }
            }
        }

        // 初始化检查登录状态
        checkLoginStatus()
    }

    /**
     * 应用用户信息到界面
     */
    fun applyUserInfo(userInfo: UserInfo) {
        loginState.postValue(true)
        username.postValue(userInfo.userName ?: "")
    }

    /**
     * 检查登录状态
     */
    fun checkLoginStatus() {
        val isRealLoggedIn = UserManager.isRealLoggedIn
        loginState.postValue(isRealLoggedIn)

        if (isRealLoggedIn) {
            // If the user is logged in but userInfoData is null, loginState becomes true and
            // username keeps its old value.
            UserManager.userInfoData?.let { applyUserInfo(it) }
        } else {
            username.postValue("")
        }
    }

    /**
     * 状态检查
     */
    fun checkStatus() {
        checkLoginStatus()
    }
}
