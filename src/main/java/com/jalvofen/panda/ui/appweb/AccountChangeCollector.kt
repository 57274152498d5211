/*
 * Receives user events as a flow collector and finishes the owning fragment when an event means
 * the account changed.
 */
package com.jalvofen.panda.ui.appweb

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.user.manager.UserEvent
import kotlinx.coroutines.flow.FlowCollector

class AccountChangeCollector(
    private val fragment: AppWebFragment,
) : FlowCollector<UserEvent> {

    override suspend fun emit(value: UserEvent) {
        onAccountChanged(value)
    }

    private suspend fun onAccountChanged(event: UserEvent) {
        if (shouldCloseForAccountEvent(event)) {
            LogUtils.debugInfo("AppWebFragment", "account changed, close container")
            fragment.finish()
        }
    }

    private suspend fun shouldCloseForAccountEvent(event: UserEvent): Boolean {
        // A logout closes without consulting the view model; any other event closes only if the
        // session check fails.
        return event is UserEvent.LogoutSuccess || !fragment.viewModel.isSessionValid()
    }
}
