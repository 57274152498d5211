/*
 * Routes third-party sign-in: startAuth and logout pick the Facebook or Google helper by method
 * string, create it on first use bound to the given activity, and share the constructor's callback
 * with it. The host activity must pass its results to handleOnActivityResult so the helpers can
 * finish. Once sign-in data comes back, handleSignInSuccess hands it to UserManager and records
 * analytics events, while the companion methods record failures and cancellations.
 * signInAnonymously either reports the existing user to the server or signs in with a generated
 * anonymous id.
 */
package com.jalvofen.panda.app.auth

import android.app.Activity
import android.content.Intent
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.manager.LoginMethod
import com.jalvofen.panda.user.manager.UserManager
import java.lang.ref.WeakReference

/**
 *
 * 授权登录管理类
 *
 */
class AuthManager(private val authCallback: IAuthCallback? = null) {
    private val logTag = "user模块"

    /**
     * Each helper is created at most once by the init methods and then reused, so the activity it
     * keeps is the one from the first call; later activities are ignored for the life of this
     * AuthManager.
     */
    private var facebookAuth: FacebookAuth? = null
    private var googleAuth: GoogleAuth? = null

    fun initFacebookAuth(activity: Activity) {
        if (facebookAuth == null) {
            facebookAuth = FacebookAuth(WeakReference(activity), authCallback)
        }
    }

    fun initGoogleAuth(activity: Activity) {
        if (googleAuth == null) {
            googleAuth = GoogleAuth(WeakReference(activity), authCallback)
        }
    }

    /**
     * Forwards to whichever helpers exist; before any startAuth or logout call both are null and
     * the result is only logged.
     */
    fun handleOnActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        LogUtils.debugInfo(
            logTag,
            "requestCode=$requestCode,resultCode=$resultCode, intent=$intent "
        )
        facebookAuth?.onActivityResult(requestCode, resultCode, intent)
        googleAuth?.onActivityResult(requestCode, resultCode, intent)
    }

    /**
     * 第三方登录/注册成功
     *
     * @param dict 第三方登录SDK返回的json数据封装成json.
     * @param completion
     */
    fun handleSignInSuccess(
        dict: Map<String, Any>,
        completion: ((Boolean) -> Unit) = { _ -> }
    ) {
        // The sign-in is handed to UserManager first, for every method, so an unknown method still
        // signs in and only the analytics below are skipped.
        UserManager.handleSignInEvent(dict, completion)
        // A missing key gives "", which falls to else and returns; a value that is not a String
        // throws here, after the sign-in above has already been handed off.
        val type = dict["method"] as String? ?: ""
        when (type) {
            LoginMethod.google.method -> {
                FirebaseLogger.logEvent(
                    "User_Login_ThirdParty", mapOf(
                        "Status" to "Success",
                        "APP" to "GOOGLE"
                    )
                )
            }
            LoginMethod.facebook.method -> {
                FirebaseLogger.logEvent(
                    "User_Login_ThirdParty", mapOf(
                        "Status" to "Success",
                        "APP" to "FB"
                    )
                )
            }
            LoginMethod.email.method -> {
                FirebaseLogger.logEvent("User_Login_Email", mapOf("Status" to "Success"))
            }
            LoginMethod.emailLink.method -> {
                FirebaseLogger.logEvent("User_Login_EmailLink", mapOf("Status" to "Success"))
            }
            LoginMethod.apple.method -> {
                FirebaseLogger.logEvent(
                    "User_Login_ThirdParty", mapOf(
                        "Status" to "Success",
                        "APP" to "APPLE"
                    )
                )
            }
            // QR code logs login success but returns before the register event, unlike the other
            // listed methods, which all reach both events below.
            LoginMethod.qrcode.method -> {
                FirebaseLogger.logEvent("User_Login_Qrcode", mapOf("Status" to "Success"))
                FirebaseLogger.logEvent("User_Login_Success")
                return
            }
            else -> return
        }

        FirebaseLogger.logEvent("User_Login_Success")
        FirebaseLogger.logEvent("User_Register_Success")
    }

    /**
     * 启动认证流程
     *
     * @param loginMethod
     * @param activity
     */
    fun startAuth(loginMethod: String, activity: Activity) {
        // Only Facebook and Google are handled; any other string does nothing and no callback
        // fires.
        when (loginMethod) {
            LoginMethod.facebook.method -> {
                initFacebookAuth(activity)
                facebookAuth?.auth()
            }
            LoginMethod.google.method -> {
                initGoogleAuth(activity)
                googleAuth?.auth()
            }
        }
    }

    /**
     * 退出登录
     *
     * @param loginMethod
     * @param activity
     */
    fun logout(loginMethod: String?, activity: Activity) {
        // A null or other method does nothing.
        if (loginMethod == LoginMethod.facebook.method) {
            initFacebookAuth(activity)
            facebookAuth?.logout()

        } else if (loginMethod == LoginMethod.google.method) {
            initGoogleAuth(activity)
            googleAuth?.logout()
        }
    }

    /**
     * 匿名登录：无用户信息时以匿名身份登录，否则将用户信息上报到服务器
     */
    fun signInAnonymously() {
        val uiser = UserManager
        LogUtils.debugInfo(logTag, "调用匿名登录，user:${uiser.userInfoData}")
        // The check is on userInfo, while reportUserInfo reads userInfoData and falls back to a
        // default for each field when that is null.
        if (uiser.userInfo != null) {
            //将用户信息更新在服务器上
            UserManager.getUserCountryCode { countryCode ->
                reportUserInfo(countryCode)
            }
        } else {
            // With no stored user, sign-in goes through the same UserManager path as a real
            // sign-in, marked anonymous with a newly generated id.
            UserManager.handleSignInEvent(
                mapOf(
                    "isAnonymous" to true,
                    "isSigned" to 1,
                    "loginType" to "custom",
                    "userID" to uiser.generateGoogleLikeAnonymousId()
                )
            )
        }
    }

    private fun reportUserInfo(countryCode: String) {
        try {
            val user = UserManager
            val info = user.userInfoData
            //将用户信息更新在服务器上
            val params = mapOf(
                "isAnonymous" to (info?.isAnonymous() ?: true),
                "isSigned" to (info?.isSignedIn() ?: 1),
                "userName" to (info?.userName ?: ""),
                "email" to (info?.email ?: ""),
                "loginType" to (info?.loginType ?: "custom"),
                "countryCode" to countryCode,
                "userID" to (info?.userID ?: user.generateGoogleLikeAnonymousId()),
                "role" to (info?.role ?: 0)
            )
            // The result is discarded, and any exception while building or posting is only
            // printed, so callers never learn whether the report went through.
            user.postUserInfo(params, ::ignoreSignInResult)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {

        /** 用户登录失败 */
        fun logLoginFailure(method: String, errorCode: String? = null) {
            // A null code is sent as an empty Reason.
            val reason = errorCode ?: ""
            when (method) {
                LoginMethod.qrcode.method -> {
                    FirebaseLogger.logEvent("User_Login_Qrcode", mapOf("Status" to "Fail", "Reason" to reason))
                }
                LoginMethod.email.method -> {
                    FirebaseLogger.logEvent("User_Login_Email", mapOf("Status" to "Fail", "APP" to "EMAIL", "Reason" to reason))
                }
                LoginMethod.google.method -> {
                    FirebaseLogger.logEvent(
                        "User_Login_ThirdParty", mapOf(
                            "Status" to "Fail",
                            "APP" to "GOOGLE",
                            "Reason" to reason
                        )
                    )
                }
                LoginMethod.facebook.method -> {
                    FirebaseLogger.logEvent(
                        "User_Login_ThirdParty", mapOf(
                            "Status" to "Fail",
                            "APP" to "FB",
                            "Reason" to reason
                        )
                    )
                }
                LoginMethod.emailLink.method -> {
                    FirebaseLogger.logEvent("User_Login_EmailLink", mapOf("Status" to "Fail", "Reason" to reason))
                }
                else -> {
                    // Unknown methods, apple included, are logged as third-party failures with no
                    // APP value.
                    FirebaseLogger.logEvent("User_Login_ThirdParty", mapOf("Status" to "Fail", "Reason" to reason))
                }
            }
        }

        /** 用户登录取消 */
        fun logLoginCancel(method: String) {
            // The else branch returns from the whole function, not just the when, so no event is
            // built at all.
            val appName = when (method) {
                LoginMethod.google.method -> "GOOGLE"
                LoginMethod.facebook.method -> "FB"
                // 其他类型不记录取消
                else -> return
            }
            FirebaseLogger.logEvent(
                "User_Login_ThirdParty", mapOf(
                    "Status" to "Cancel",
                    "APP" to appName
                )
            )
        }

        /**
         * Matches postUserInfo's (Boolean) -> Unit callback so it can be passed as a function
         * reference.
         */
        private fun ignoreSignInResult(isSuccess: Boolean) {
            //忽略
        }
    }
}
