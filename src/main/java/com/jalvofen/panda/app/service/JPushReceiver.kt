/*
 * Handles JPush callbacks. A custom message is first logged to analytics with its push provider
 * and A/B group, then parsed into a JPushMessageBean and dispatched on the main thread. Tapping a
 * notification opens the main screen. Registration pushes a changed id to the Flutter user info
 * and uploads the push token. Alias, tag and notification-arrival callbacks only log. One Gson
 * instance with the Answer adapter serves both provider extraction and dispatch.
 */
package com.jalvofen.panda.app.service

import android.content.Context
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.flutterMethodViewModel
import com.jalvofen.panda.app.task.JPushTask
import com.jalvofen.panda.app.util.RemoteABTest
import com.jalvofen.panda.data.model.bean.Answer
import com.jalvofen.panda.data.model.bean.AnswerDeserializer
import com.jalvofen.panda.data.model.bean.JPushMessageBean
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.ui.main.MainActivity
import com.jalvofen.panda.user.manager.UserManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class JPushReceiver : JPushMessageReceiver() {

    private val TAG = "JPush"

    companion object {
        private const val LOAD_PRE_MAX_COUNT = 4

        private const val LOAD_PRE_WAIT_TIME = 3 * 1000L

        private const val KEY_LAST_PRE_LOAD_AD_TIME = "key_last_pre_load_ad_time"
    }

    /**
     * Checks extra before message, skipping blank payloads and any that fail to parse or lack
     * extras.pushProvider, and returns the first non-blank provider or an empty string when none
     * is found; for example, a blank extra and a message whose extras.pushProvider is "p1" give
     * "p1".
     */
    private fun extractPushProvider(message: CustomMessage): String {
        val payloads = listOf(message.extra, message.message)
        return payloads.asSequence()
            .filterNot { it.isNullOrBlank() }
            .mapNotNull { payload ->
                runCatching { gson.fromJson(payload, JPushMessageBean::class.java)?.extras?.pushProvider }.getOrNull()
            }
            .firstOrNull { it?.isNotBlank() == true }
            .orEmpty()
    }

    /**
     * Resolved on the first getPushTag call and then kept for the life of this receiver instance.
     */
    private val pushTagDelegate by lazy { RemoteABTest.getCurrentGroup("pushChannelMigrationV1") }

    private fun getPushTag(): Int = pushTagDelegate

    /**
     * Registering AnswerDeserializer makes any Answer field inside a pushed payload deserialize
     * through that adapter.
     */
    private val gson: Gson = GsonBuilder()
        .disableHtmlEscaping()
        .registerTypeAdapter(Answer::class.java, AnswerDeserializer())
        .create()

    /**
     * 处理自定义消息[extra]
     */
    private fun handlerMsgData(extra: String?) {
        // Any failure while logging is caught so the calling coroutine carries on.
        try {
            LogUtils.debugInfo(TAG, "处理其他信息 handlerMsgData")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onAliasOperatorResult(context, jPushMessage)
        LogUtils.debugInfo(TAG, "onAliasOperatorResult 别名操作回调: $jPushMessage")
    }

    override fun onMessage(context: Context, message: CustomMessage) {
        val entry = "jpush_receiver"
        val pushProvider = extractPushProvider(message)
        // Logged synchronously before any parsing, so the event is recorded even if the payload
        // later fails to parse; a null messageId is sent as an empty string.
        FirebaseLogger.logEvent(
            "Push_Message_Received",
            mapOf(
                "channel" to "jpush",
                "entry" to entry,
                "abGroup" to getPushTag(),
                "pushProvider" to pushProvider,
                "messageId" to (message.messageId ?: "")
            )
        )
        // Parsing and dispatch run on the main dispatcher, after this callback has returned.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                LogUtils.debugInfo(
                    TAG,
                    "onMessage 自定义消息回调,message: " + message.message + " extra: " + message.extra + " "
                )
                message.message?.let {
                    // A parse failure, or a null parse result reaching !!, is caught here so
                    // handlerMsgData still runs; a null message.message skips both.
                    try {
                        val msg = gson.fromJson(it, JPushMessageBean::class.java)
                        JPushMessageDispatcher.dispatch(msg!!)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    handlerMsgData(it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onNotifyMessageArrived(context: Context?, notificationMessage: NotificationMessage?) {
        super.onNotifyMessageArrived(context, notificationMessage)
        LogUtils.debugInfo(TAG, "onNotifyMessageArrived 收到通知消息回调: $notificationMessage")
    }

    override fun onNotifyMessageOpened(context: Context?, notificationMessage: NotificationMessage?) {
        LogUtils.debugInfo(TAG, "onNotifyMessageOpened 点击通知消息: $notificationMessage")
        // With a null context nothing happens; otherwise the main screen opens with argument 0.
        context?.apply {
            MainActivity.start(this, 0)
        }
    }

    override fun onRegister(context: Context?, registrationId: String?) {
        super.onRegister(context, registrationId)
        LogUtils.debugInfo(
            TAG,
            "获取到jpush注册成功回调,id:$registrationId,pushID:" + cn.jpush.android.api.JPushInterface.getRegistrationID(App.getInstance())
        )
        // The cached token defaults to empty, so any non-null id differs from it on the first
        // registration.
        val cacheId = Preferences.global.getString(
            "jpush_token",
            ""
        )
        // The Flutter user info is updated only for a logged-in user with a new, non-null id, and
        // it is skipped when no user info record exists.
        if (UserManager.isLoggedIn() && registrationId != null && cacheId != registrationId) {
            // 更新 flutter jpush id
            UserManager.getUserInfoData()?.let { userInfo ->
                flutterMethodViewModel.postUserInfo(userInfo, registrationId) {
                    LogUtils.debugInfo("jpush获取到id，更新服务器id完成 result : $it")
                }
            }
        }
        // Runs on every registration callback, whatever the checks above decide.
        JPushTask.uploadPushToken()
    }

    override fun onTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        super.onTagOperatorResult(context, jPushMessage)
        LogUtils.debugInfo(TAG, "onTagOperatorResult 标签操作回调，tags: ${jPushMessage?.tags}")
    }
}
