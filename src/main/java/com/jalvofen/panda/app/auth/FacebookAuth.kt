/*
 * Runs a Facebook login for the referenced activity and reports its outcome to the shared
 * callback. auth() stamps a start time and starts the SDK login; the callback registered in init
 * receives the result through callbackManager and turns it into onSuccess with the access token,
 * onFailed or onCancel. Each of these carries that start time and the facebook method string.
 */
package com.jalvofen.panda.app.auth

import android.app.Activity
import android.content.Intent
import android.util.Log
import androidx.activity.result.ActivityResultRegistryOwner
import com.blankj.utilcode.util.LogUtils
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.jalvofen.panda.app.manager.LoginMethod
import java.lang.ref.WeakReference

/**
 * Facebook auth
 */
class FacebookAuth(
    override var activityRef: WeakReference<Activity>?,
    override val authCallback: IAuthCallback?
) : IAuth {

    /**
     * Set at each auth() call and passed unchanged to every callback of that attempt.
     */
    private var authStartTime: Long = 0L

    private val callbackManager: CallbackManager = CallbackManager.Factory.create()// 创建登录回调管理器

    val thirdType: String = LoginMethod.facebook.method

    override fun auth() {
        // If the activity has been collected, nothing happens and no callback fires.
        val activity = activityRef?.get() ?: return
        authStartTime = System.currentTimeMillis()

        // This logIn overload receives the result through the activity's result registry into
        // callbackManager, so an activity without a registry is reported as a failure instead.
        if (activity is ActivityResultRegistryOwner) {
            LoginManager.getInstance().logIn(
                activity,
                callbackManager,
                fbReadPermissionNeeds
            )
        } else {
            authCallback?.onFailed(
                authStartTime,
                thirdType,
                "activity is not ActivityResultRegistryOwner",
                null
            )
        }
    }

    override fun logout() {
        try {
            LoginManager.getInstance().logOut()
        } catch (e: Exception) {
            Log.e("tag_fb_auth", "logout exp:$e")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
    }

    /**
     * Runs after callbackManager is set because Kotlin runs property initialisers and init blocks
     * in order; the callback is registered on the LoginManager singleton for this instance's
     * manager.
     */
    init {
        // 注册登录回调
        LoginManager.getInstance()
            .registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                // 授权成功
                override fun onSuccess(result: LoginResult) {
                    LogUtils.d("tag_fb_auth", "Facebook auth onSuccess")
                    // If the activity is gone the result is dropped without any callback.
                    activityRef?.get() ?: return
                    val token = result.accessToken.token
                    // 将获取到的 token 回调给调用方

                    if (token.isEmpty()) {
                        authCallback?.onFailed(
                            authStartTime,
                            thirdType,
                            "token null",
                            null
                        )
                        return
                    }
                    authCallback?.onSuccess(authStartTime, thirdType, token)
                }

                // 授权取消
                override fun onCancel() {
                    LogUtils.d("tag_fb_auth", "Facebook auth onCancel")
                    authCallback?.onCancel(authStartTime, thirdType)
                }

                // 授权错误
                override fun onError(error: FacebookException) {
                    Log.e("tag_fb_auth", "Facebook auth onError, $error")
                    authCallback?.onFailed(
                        authStartTime,
                        thirdType,
                        error.message ?: "",
                        null
                    )

                    // After an authorization error with a token still stored, the SDK session is
                    // cleared so the next auth() starts without it.
                    if (error is FacebookAuthorizationException &&
                        AccessToken.getCurrentAccessToken() != null
                    ) {
                        LoginManager.getInstance().logOut()
                    }
                }
            })
    }
}
