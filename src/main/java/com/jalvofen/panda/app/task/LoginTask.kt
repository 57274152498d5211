/*
 * Startup task that logs the current user info, then starts anonymous sign-in through a newly
 * created AuthManager.
 */
package com.jalvofen.panda.app.task

import com.alibaba.android.alpha.Task
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.auth.AuthManager
import com.jalvofen.panda.user.manager.UserManager

class LoginTask : Task("login") {
    override fun run() {
        LogUtils.debugInfo("user模块", "LoginTask 初始化调用匿名登录${UserManager.getUserInfo()}")
        AuthManager().signInAnonymously()
    }
}
