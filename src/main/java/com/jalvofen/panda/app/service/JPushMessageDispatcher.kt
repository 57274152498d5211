/*
 * Routes a parsed push message by its extras.messageType code. tuling and aitutor messages are
 * broadcast on LiveEventBus channels, solve-related codes go to SolvePushHandler and may also show
 * an in-app banner, and paid-checkout codes go to SpCheckoutPushHandler.
 */
package com.jalvofen.panda.app.service

import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalvofen.panda.app.App
import com.jalvofen.panda.data.model.bean.JPushMessageBean
import com.jalvofen.panda.ui.main.MainActivity

object JPushMessageDispatcher {

    /**
     * Types without a branch (inviteCodeBindSuccess, figureOcr, unknown values) are ignored.
     */
    suspend fun dispatch(message: JPushMessageBean) {
        val type = message.extras.messageType
        when (type) {
            CustomMessageType.tuling.value -> {
                postEvent("push_tulin_key", message)
            }

            // Six codes share this path; for example, questionVideo (8) and refreshData (12) both
            // reach SolvePushHandler.
            CustomMessageType.solve.value,
            CustomMessageType.questionVideo.value,
            CustomMessageType.questionVideoCover.value,
            CustomMessageType.questionVisuals.value,
            CustomMessageType.answerVisualAnnotation.value,
            CustomMessageType.refreshData.value -> {
                SolvePushHandler.handle(message)
                // The banner appears only while MainActivity is the current activity. On other
                // screens the handler still runs, but no alert is shown.
                if (App.mCurrentActivity is MainActivity) {
                    PushBannerPresenter.showAppAlert(message)
                }
            }

            CustomMessageType.aitutor.value -> {
                postEvent("push_aitutor_key", message)
            }

            CustomMessageType.spCheckoutPaid.value -> SpCheckoutPushHandler.handle(message)
        }
    }

    /**
     * Subscribers must observe the same key with the JPushMessageBean class to receive the
     * message.
     */
    private fun postEvent(eventKey: String, message: JPushMessageBean) {
        LiveEventBus.get(eventKey, JPushMessageBean::class.java).post(message)
    }
}
