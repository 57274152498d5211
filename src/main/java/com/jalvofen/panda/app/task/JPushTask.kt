/*
 * Initializes JPush and FCM at startup and reports both push ids to the backend. run() times
 * initJPush, which starts JPush and asks Firebase for the FCM token. The completion listener
 * stores a successful token in global preferences, then calls uploadPushToken whether or not the
 * fetch succeeded. Uploading needs a logged-in user and at least one id. Afterwards
 * reportTokenIfChanged logs an analytics event only when both ids exist and their combination
 * differs from the one stored last time.
 */
package com.jalvofen.panda.app.task

import android.text.TextUtils
import cn.jiguang.api.JCoreInterface
import cn.jpush.android.api.JPushInterface
import com.alibaba.android.alpha.Task
import com.blankj.utilcode.util.EncryptUtils
import com.google.firebase.messaging.FirebaseMessaging
import com.jalvofen.libbase.appContext
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbaseimpl.network.response.ApiResponse
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.util.AppConstantInfo
import com.jalvofen.panda.app.util.TimeMonitorUtil
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.user.manager.UserManager

/**
 * 双通道推送初始化
 * 这里异步请求 FCM Token，完成后与极光推送 id 一起上报
 * 极光和 FCM id 都未获取到的时候不会执行上传 token
 * B 端上报 token:FlutterMethodViewModel.uploadPushToken
 */
class JPushTask : Task("jPush") {

    companion object {
        const val FCM_TOKEN_KEY = "fcm_token"

        /**
         * 极光推送标签相关
         * */
        val JPUSH_KEY_SAVE_TAG = "saveJPushTag"// 记录更新发布标识
        val JPUSH_UTC_TAG_START = "utc_offset_"// TAG 标签开头
        var saveUtcTagSequence = 0// 更新 utc 标签的序号

        private val logTag = "JPush"

        private fun initJPush() {
            JPushInterface.init(appContext)// 初始化推送
            if (AppConstantInfo.isDebug) {
                // In debug builds only, the test country code "us" is passed to JCoreInterface
                // before the FCM token is requested.
                JCoreInterface.testCountryCode(appContext, "us")
            }
            fetchFcmToken()// 获取 FCM 推送 id
        }

        /**
         * 获取 FCM Token 完成
         */
        private fun onFcmTokenComplete(task: com.google.android.gms.tasks.Task<String>) {
            try {
                if (!task.isSuccessful) {// 获取 FCM 推送 id 失败
                    LogUtils.debugInfo(
                        logTag, "获取 FCM 注册令牌失败,错误信息：${task.exception}"
                    )
                } else {
                    saveFcmToken(task.result)
                    LogUtils.debugInfo(logTag, "获取 FCM 注册令牌成功")
                }
                // This runs on failure too, so a previously saved FCM token, or the JPush id
                // alone, can still be uploaded.
                uploadPushToken()// 上传双通道的 id
            } catch (e: Exception) {
                // Exceptions from saving or uploading are printed and swallowed.
                e.printStackTrace()
            }
        }

        /**
         * 推送 token 上报完成
         * */
        private fun onPushTokenUploaded(result: ApiResponse<Any>) {
            LogUtils.debugInfo(logTag, "双通道推送 token 上报完成 result:${result}")
        }

        // 获取 FCM 推送 id
        private fun fetchFcmToken() {
            // The listener runs asynchronously, so initJPush returns before the token is known.
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                onFcmTokenComplete(task)
            }
        }

        // token 变化时储存并上报事件
        private fun reportTokenIfChanged(
            jpushToken: String?, fcmToken: String?
        ) {
            // This check is stricter than uploadPushToken, which needs only one id: the event is
            // logged only when both ids are non-empty.
            if (jpushToken.isNullOrEmpty() || fcmToken.isNullOrEmpty()) {
                return
            }
            val preferences = Preferences.global
            // The default is an empty string, so the first report with both ids always counts as a
            // change.
            val lastReportedToken = preferences.getString("reportJPushMsg", "")
            // The stored value is the JPush id, an underscore and the MD5 hex of the FCM token, so
            // a change in either id triggers a new event.
            val currentReportToken = "${jpushToken}_${
                EncryptUtils.encryptMD5ToString(
                    fcmToken
                )
            }"

            // 只有当前token与上次报告的token不同时才上报
            if (lastReportedToken != currentReportToken) {
                // 更新保存的token
                preferences.putString("reportJPushMsg", currentReportToken)

                // 准备上报参数
                val param = mapOf(
                    "isLossFcmToken" to false
                )

                // 事件上报
                FirebaseLogger.logEvent("jpush_init_token", param)
            }
        }

        // 存储 FCM Token
        fun saveFcmToken(token: String) {
            // Blank tokens are ignored, leaving any earlier stored token in place.
            if (!token.isBlank()) {
                Preferences.global.putString(
                    FCM_TOKEN_KEY, token
                )
            }
        }

        // 未登录的时候不能上传 id
        fun uploadPushToken() {
            try {
                val jPushRegisterId = JPushInterface.getRegistrationID(App.instance)
                val fcmToken = Preferences.global.getString(
                    FCM_TOKEN_KEY, ""
                )

                if (UserManager.isLoggedIn()) {
                    if (!TextUtils.isEmpty(jPushRegisterId) || !TextUtils.isEmpty(fcmToken)) {
                        // The upload result comes back through the callback and is only logged.
                        App.flutterMethodViewModel.uploadPushToken(
                            jPushRegisterId, fcmToken
                        ) { result ->
                            onPushTokenUploaded(result)
                        }

                        // token 变化时储存并上报事件
                        reportTokenIfChanged(jPushRegisterId, fcmToken)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun run() {
        TimeMonitorUtil.measureTime("极光推送初始化时间") {
            initJPush()
        }
    }
}
