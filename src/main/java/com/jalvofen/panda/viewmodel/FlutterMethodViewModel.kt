/*
 * A view model that sends backend requests for the diamond balance, the diamond pricing rules, the
 * user profile upload, push token saving and user info lookup. Each public method starts `request`
 * or `requestNoCheck` with an API-service block and success and error handlers, and private
 * helpers log before passing the result to the caller's callback. `postUserInfo` gathers
 * identifiers from the advertising ID, JPush, stored preferences, Adjust and device utilities into
 * one map. On success it stores the push token and starts `JPushTask`'s upload. `diamondRule` and
 * `postUserInfo` also call back on failure, with fallback values.
 */
package com.jalvofen.panda.viewmodel

import android.text.TextUtils
import android.util.Log

import cn.jpush.android.api.JPushInterface

import com.adjust.sdk.Adjust
import com.blankj.utilcode.util.DeviceUtils
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.jalvofen.libbase.network.AppException
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.libbaseimpl.ext.request
import com.jalvofen.libbaseimpl.ext.requestNoCheck
import com.jalvofen.libbaseimpl.network.response.ApiResponse
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.network.addCommonParts
import com.jalvofen.panda.app.network.getApiService
import com.jalvofen.panda.app.task.JPushTask
import com.jalvofen.panda.app.util.ABTest
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.data.model.bean.UserInfo
import com.jalvofen.panda.preference.MMKVGlobalPreferences
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.user.manager.UserManager

class FlutterMethodViewModel : BaseViewModel() {

    private fun logDiamondBalanceError(error: AppException) {
        Log.d("JetpackMvvm", "diamondBalance: $error")
    }

    /**
     * Reports failure with the defaults it is given. Callers read the three Ints by position
     * (scan, tutor, chat), as on the success path, not by the lambda's declared names.
     */
    private fun failDiamondRule(function: (consumeScan: Boolean, consumecheckResult: Int, consumeChat: Int, consumeTts: Int) -> Unit, scan: Int, result: Int, chat: Int, error: AppException) {
        function(false, scan, result, chat)
        Log.d("JetpackMvvm", "userInfo: $error")
    }

    private fun logPushTokenUploadError(error: AppException) {
        LogUtils.debugInfo("推送", "双通道推送 token 上报失败:${error.message}")
    }

    private fun logUserInfoError(error: AppException) {
        Log.d("JetpackMvvm", "userInfo: $error")
    }

    /**
     * A no-op default, so `uploadPushToken` can run without a caller-supplied callback.
     */
    private val ignoreResponse: (ApiResponse<Any>) -> Unit = { }

    /**
     * A no-op default for `userInfo`, used when only the balance caching in `onUserInfoLoaded` is
     * wanted.
     */
    private val ignoreUserInfoResponse: (ApiResponse<UserInfo>) -> Unit = { }

    /**
     * The callback gets the raw `ApiResponse`, so the caller must check its status. On error the
     * failure is only logged and the callback is never invoked.
     */
    fun diamondBalance(deviceId: String, callBack: (ApiResponse<Map<String, Any>>) -> Unit) {
        requestNoCheck(
            block = { getApiService().diamondBalance(deviceId) },
            success = { deliverDiamondBalance(callBack, it) },
            error = { logDiamondBalanceError(it) },
        )
    }

    private fun deliverDiamondBalance(callBack: (ApiResponse<Map<String, Any>>) -> Unit, it: ApiResponse<Map<String, Any>>) {
        Log.d("JetpackMvvm", "diamondBalance result: $it")
        callBack.invoke(it)
    }

    /**
     * Unlike the other calls this uses `request`, whose success handler receives the unwrapped
     * data map that `deliverDiamondRule` takes. The defaults (10 scan, 3 tutor, 10 chat) are the
     * fallback when the call fails or the data is unusable.
     */
    fun diamondRule(completion: ((consumeScan: Boolean, consumecheckResult: Int, consumeChat: Int, consumeTts: Int) -> Unit)) {
        val defaultScan = 10
        val defaultTutor = 3
        val defaultChat = 10
        request(
            block = { getApiService().diamondRule() },
            success = { deliverDiamondRule(defaultScan, defaultTutor, defaultChat, completion, it) },
            error = { failDiamondRule(completion, defaultScan, defaultTutor, defaultChat, it) }
        )
    }


    private fun deliverDiamondRule(
        defaultScan: Int,
        defaultTutor: Int,
        defaultChat: Int,
        completion: (consumeScan: Boolean, consumecheckResult: Int, consumeChat: Int, consumeTts: Int) -> Unit,
        ruleData: Map<String, Any?>
    ) {
        Log.d("JetpackMvvm", "diamondRule result: $ruleData")
        // `as? Int` falls back to the default when a key is missing, is null or holds a non-Int
        // value, such as a number parsed as `Double`.
        val consumeScan: Int = ruleData["consumScan"] as? Int ?: defaultScan
        val consumecheckResult: Int = ruleData["consumTutor"] as? Int ?: defaultTutor
        val consumeChat: Int = ruleData["consumCoins"] as? Int ?: defaultChat
        // Only the scan and tutor counts are checked. For example,
        // {"consumScan":5,"consumTutor":-1} gives `completion(false, 10, 3, 10)`, while a negative
        // `consumCoins` still passes with `true`.
        if (consumeScan >= 0 && consumecheckResult >= 0) {
            completion.invoke(true, consumeScan, consumecheckResult, consumeChat)
        } else {
            completion.invoke(false, defaultScan, defaultTutor, defaultChat)
        }
    }

    fun postUserInfo(info: UserInfo, registrationId: String? = null, callBack: (ApiResponse<Any>) -> Unit) {

        Log.d("user模块", "params: $info")

        // "0" is sent when no advertising ID is returned or the lookup throws.
        var gpsAdid = "0"
        try {
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(App.instance)
            gpsAdid = adInfo?.id ?: "0"
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // An explicit non-empty `registrationId` wins. Null or empty falls back to JPush's own
        // registration ID, and then to "".
        var pushToken = registrationId ?: ""
        if (TextUtils.isEmpty(pushToken)) {
            pushToken = JPushInterface.getRegistrationID(App.instance) ?: ""
        }

        val fcmToken = Preferences.global.getString("fcm_token", "") ?: ""

        val firebasePseudoId = Preferences.global.getString("firebase_pseudo_id", "") ?: ""

        val qonversionId = Preferences.getPreference(MMKVGlobalPreferences::class.java, "billingData").getString("userQonversionId", "")?:""

        val dic: MutableMap<String, Any> = mutableMapOf(
            "userName" to info.userName,
            "pushToken" to pushToken,
            "fcmToken" to fcmToken,
            "email" to info.email,
            "loginType" to info.loginType,
            "isSigned" to info.isSignedIn.toString(),
            "deviceId" to info.userID,
            "country" to info.countryCode,
            "adid" to Adjust.getAdid(),
            "gpsAdid" to gpsAdid,
            "role" to info.role.toString(),
            "isAnonymous" to if (info.isAnonymous) 1 else 0,
            "identity" to info.identity,
            "grade" to info.grade,
            "experimental" to ABTest.aBTestParams,
            "userPseudoId" to firebasePseudoId,
            "hardwareId" to DeviceUtils.getAndroidID(),
            "qonversionId" to qonversionId,
        )

        val anonymousId = UserManager.anonymousUserId
        //之前是匿名登录、现在是非匿名登录时，需要将之前的匿名登录id 传给后台
        if (!info.isAnonymous && !TextUtils.isEmpty(anonymousId)) {
            LogUtils.debugInfo(
                "user模块",
                "之前是匿名登录，将匿名登录id 传给后台，AnonymousUserId:" + anonymousId
                        + ",curId:" + info.userID
            )
            dic["fromDeviceId"] = anonymousId!!
        }

        // The request runs asynchronously, so the Firebase event below is logged right away,
        // without waiting for the response.
        requestNoCheck(
            block = {
                getApiService().postUserInfo(addCommonParts(dic))
            },
            success = { onUserInfoPosted(callBack, pushToken, it) },
            error = { onUserInfoPostFailed(callBack, it) }
        )

        val firebaseParams: MutableMap<String, Any?> = mutableMapOf(
            "userId" to info.userID,
            "aId" to DeviceUtils.getAndroidID(),
            "uId" to DeviceUtils.getUniqueDeviceId()
        )
        FirebaseLogger.logEvent(eventName = "user_token", params = firebaseParams)
        LogUtils.debugInfo("当前用户id : $firebaseParams")
    }

    /**
     * The token is saved to preferences only after a successful post, and the JPush upload starts
     * only after that.
     */
    private fun onUserInfoPosted(callBack: (ApiResponse<Any>) -> Unit, pushToken: String, it: ApiResponse<Any>) {
        Log.d("user模块", "userInfo result: $it")
        callBack.invoke(it)
        Preferences.global.putString("jpush_token", pushToken)
        JPushTask.uploadPushToken()
    }

    private fun onUserInfoPostFailed(callBack: (ApiResponse<Any>) -> Unit, it: AppException) {
        // On failure the caller still gets a placeholder response with status code 0, so code
        // waiting on this callback is not left hanging.
        callBack.invoke(ApiResponse(0, "", ""))
        it.printStackTrace()
        Log.d("user模块", "userInfo: $it")
    }

    fun uploadPushToken(jpushToken: String?, fcmToken: String?, callBack: (ApiResponse<Any>) -> Unit = ignoreResponse) {
        // When no user info is cached, the method returns without a request and without invoking
        // the callback.
        val data = UserManager.userInfoData ?: return
        // Null tokens are sent as empty strings, so the request map holds only non-null values.
        val params: MutableMap<String, Any> = mutableMapOf(
            "deviceId" to data.userID,
            "pushToken" to (jpushToken ?: ""),
            "fcmToken" to (fcmToken ?: "")
        )
        requestNoCheck(
            block = {
                getApiService().savePushToken(params)
            },
            success = { callBack.invoke(it) },
            error = { logPushTokenUploadError(error = it) }
        )
    }

    fun userInfo(deviceId: String, callBack: (ApiResponse<UserInfo>) -> Unit = ignoreUserInfoResponse) {
        requestNoCheck(
            block = { getApiService().userInfo(deviceId) },
            success = { onUserInfoLoaded(callBack, it) },
            error = { logUserInfoError(it) },
        )
    }

    private fun onUserInfoLoaded(callBack: (ApiResponse<UserInfo>) -> Unit, it: ApiResponse<UserInfo>) {
        Log.d("JetpackMvvm", "userInfo result: $it")
        // The balance is cached only for status 200, but the callback runs for every successful
        // response, whatever its status.
        if (it.statusCode == 200) {
            CacheUtil.setBalance(balance = it.data.balance)
        }
        callBack.invoke(it)
    }

}
