/*
 * Collects login events from a flow and routes each one to view model and manager calls. Anonymous
 * and regular login success both reset the binding notice, clear cached remote purchase info and
 * resync the third-party user id. A later sync success updates login properties and refreshes
 * purchase info, while logout resets the notice, updates properties with true and clears purchase
 * info. Login failure and anonymous sync success are ignored.
 */
package com.jalvofen.panda.viewmodel

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.manager.QonversionSyncManager
import com.jalvofen.panda.app.manager.RemotePurchaseInfoManager
import com.jalvofen.panda.user.manager.UserEvent
import kotlinx.coroutines.flow.FlowCollector

internal class QSViewModelLoginEventCollector(
    private val viewModel: QSViewModel,
) : FlowCollector<UserEvent> {
    override suspend fun emit(value: UserEvent) {
        handleUserEvent(value)
    }

    // 处理登录相关的用户事件
    private suspend fun handleUserEvent(event: UserEvent) {
        LogUtils.debugInfo(viewModel.TAG, "监听登录事件，event:${event}")
        when (event) {
            // 匿名登录成功
            is UserEvent.AnonymousLoginSuccess -> {
                viewModel.loginBindingNotice.reset()
                // Each branch passes its own label to clearPurchaseInfo naming the event that
                // triggered the clear.
                RemotePurchaseInfoManager.clearPurchaseInfo("AnonymousLoginSuccess")
                viewModel.syncThirdPartyUserId()
            }
            // 登录成功
            is UserEvent.LoginSuccess -> {
                viewModel.loginBindingNotice.reset()
                RemotePurchaseInfoManager.clearPurchaseInfo("LoginSuccess")
                viewModel.syncThirdPartyUserId()
            }
            // 登录后同步成功
            is UserEvent.LoginSyncSuccess -> {
                // The reason "login_success" is the value that syncRemotePurchaseInfo checks to
                // block the UI and to offer the bound-account notice.
                QonversionSyncManager.updateLoginProperties() // 更新登录信息
                viewModel.refreshRemotePurchaseInfo("login_success")
            }
            // 登出成功
            is UserEvent.LogoutSuccess -> {
                viewModel.loginBindingNotice.reset()
                QonversionSyncManager.updateLoginProperties(true) // 更新登录信息
                RemotePurchaseInfoManager.clearPurchaseInfo("logout")
            }
            // 登录失败
            is UserEvent.LoginFailure,
            // 匿名用户登录后同步成功
            is UserEvent.AnonymousSyncLoginSuccess,
            -> Unit
        }
    }

}
