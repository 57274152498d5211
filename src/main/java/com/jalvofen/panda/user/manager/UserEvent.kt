package com.jalvofen.panda.user.manager

import com.jalvofen.panda.data.model.bean.UserInfo

/**
 * 用户事件密封类
 */
sealed class UserEvent {
    /**
     * 登录成功事件
     */
    data class LoginSuccess(
        val userInfo: UserInfo,
    ) : UserEvent()

    /**
     * 登录同步成功事件
     */
    data class LoginSyncSuccess(
        val userInfo: UserInfo,
    ) : UserEvent()

    /**
     * 匿名登录成功事件
     */
    data class AnonymousLoginSuccess(
        val userInfo: UserInfo,
    ) : UserEvent()

    /**
     * 匿名同步登录成功事件
     */
    data class AnonymousSyncLoginSuccess(
        val userInfo: UserInfo,
    ) : UserEvent()

    /**
     * 登录失败事件
     */
    data class LoginFailure(
        val error: String,
    ) : UserEvent()

    /**
     * 登出成功事件
     */
    object LogoutSuccess : UserEvent()
}
