/*
 * Receives Firebase Cloud Messaging pushes that carry a JPush-format JSON string under the data
 * key "content", and passes them to JPushMessageDispatcher. Each arrival is first logged as an
 * analytics event tagged with the device's A/B group and the provider read from extras. The JSON
 * is then parsed again and dispatched on a main-thread coroutine. New registration tokens are
 * stored and uploaded through JPushTask.
 */
package com.jalvofen.panda.app.service

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.task.JPushTask
import com.jalvofen.panda.app.util.RemoteABTest
import com.jalvofen.panda.data.model.bean.Answer
import com.jalvofen.panda.data.model.bean.AnswerDeserializer
import com.jalvofen.panda.data.model.bean.JPushMessageBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Firebase Cloud Messaging Service
 *
 * 消息体格式与 JPush 兼容，复用相同的消息分发逻辑。
 */
class FirebaseFCMService : FirebaseMessagingService() {

    private val logTag = FirebaseFCMService::class.java.simpleName

    /**
     * Both parses below use this instance, so Answer values in a message are read through
     * AnswerDeserializer.
     */
    private val gson: Gson = GsonBuilder()
        .disableHtmlEscaping()
        .registerTypeAdapter(Answer::class.java, AnswerDeserializer())
        .create()

    /**
     * 从 PUSH 原始 JSON 中解析 extras.pushProvider，解析失败时返回空字符串。
     */
    private fun parsePushProvider(content: String?): String {
        // Any parse error is swallowed so that logging cannot block dispatch; null content makes
        // Gson return null, which also ends as an empty string.
        return try {
            gson.fromJson(content, JPushMessageBean::class.java)?.extras?.pushProvider ?: ""
        } catch (_: Throwable) {
            ""
        }
    }

    /**
     * Read from RemoteABTest once per service instance, on the first message, then reused for
     * later event logs.
     */
    private val abGroup: Int by lazy { currentPushChannelGroup() }

    companion object {

        /**
         * 返回当前设备所属的推送通道 A/B 实验组，
         * 由 RemoteABTest 下发的 "pushChannelMigrationV1" 配置决定。
         */
        fun currentPushChannelGroup(): Int =
            RemoteABTest.getCurrentGroup("pushChannelMigrationV1")
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        LogUtils.debugInfo(logTag, "FCM onMessageReceived 收到消息:${message.data}")

        // 从 data payload 中读取 JPush 消息体
        val content = message.data["content"]

        // FCM 消息到达事件，pushProvider 从消息 JSON 的 extras 中读取
        FirebaseLogger.logEvent("Push_Message_Received", mapOf(
            "channel" to "fcm",
            "entry" to "firebase_fcm_service",
            "abGroup" to abGroup,
            "pushProvider" to parsePushProvider(content),
            "messageId" to (message.messageId ?: "")
        ))

        // Without a content key nothing is dispatched, but the arrival event above has already
        // been logged.
        if (content != null) {
            // dispatch is a suspend function, so it runs in a new coroutine on the main thread,
            // and onMessageReceived returns without waiting for it.
            CoroutineScope(Dispatchers.Main).launch {
                // Catches both JSON errors and exceptions thrown during dispatch, so a bad message
                // is only logged.
                runCatching {
                    val jPushMessageBean = gson.fromJson(content, JPushMessageBean::class.java)
                    JPushMessageDispatcher.dispatch(jPushMessageBean)
                }.onFailure {
                    LogUtils.debugInfo(logTag, "FCM 消息解析失败:${it.message}")
                }
            }
        }
    }

    /**
     * Firebase calls this when the registration token is created or rotated.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        JPushTask.saveFcmToken(token)
        // 复用 JPush 的上传逻辑
        JPushTask.uploadPushToken()
        LogUtils.debugInfo(logTag, "onNewToken 调用")
    }

    override fun onDeletedMessages() {
        super.onDeletedMessages()
        LogUtils.debugInfo(logTag, "onDeletedMessages 调用")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.debugInfo(logTag, "onDestroy 调用")
    }
}
