/*
 * Drives sign-in for the login screen through Firebase Auth and hands the signed-in user's details
 * to AuthManager. For Google and Facebook, AuthManager runs the provider flow and calls
 * authCallback. On success the token goes into authLogin, which builds a credential and calls
 * linkWithCredential, then handleSignInResult. Email and password go through the same link step;
 * signInWithEmailAndPassword first tries to create the account and signs in instead when the email
 * is taken. Email-link sign-in needs sendEmailLink first, because it stores the address in
 * Preferences, and handleEmailLink reads and clears it when the link comes back. Outcomes reach
 * the UI as one-shot events, and the loading dialog is shown and hidden through loadingChange.
 */
package com.jalvofen.panda.ui.login

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.util.Patterns
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.StringUtils
import com.google.firebase.auth.ActionCodeSettings
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthException
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.UserProfileChangeRequest
import com.jalvofen.libbase.callback.livedata.event.EventLiveData
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.panda.R
import com.jalvofen.panda.app.auth.AuthManager
import com.jalvofen.panda.app.auth.IAuthCallback
import com.jalvofen.panda.app.manager.LoginMethod
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.user.manager.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * Lazily fetched FirebaseAuth used by the sign-in, link and email-link paths below.
 */
val firebaseAuth: FirebaseAuth by lazy { FirebaseAuth.getInstance() }

class LoginViewModel : BaseViewModel() {

    companion object {
        private const val EMAIL_LINK_URL = "https://app-login.example/email-login"
        private const val EMAIL_LINK_PACKAGE_NAME = "com.example.photosolver"
        private const val EMAIL_LINK_MIN_VERSION = "21"
        /**
         * Preference key holding the email from the last successful sendEmailLink until
         * handleEmailLink finishes signing in with it.
         */
        private const val KEY_PENDING_EMAIL_LINK_EMAIL = "pendingEmailLinkEmail"
        private const val TAG_EMAIL_LINK_AUTH = "EmailLinkAuth"
    }

    // =============================
    // LiveData сделанные через события
    // =============================
    val loginResult = EventLiveData<Boolean>()
    /**
     * Result of the password check; set with setValue, so it must be updated from the main thread.
     */
    val isValidPassword = EventLiveData<Boolean>()
    /**
     * Set on the main thread by isValidEmail(), and with postValue by sendEmailLink.
     */
    val isValidEmail = EventLiveData<Boolean>()
    // состояние видимости пароля
    val isPasswordVisible = EventLiveData<Boolean>()
    val emailLinkSent = EventLiveData<Boolean>()
    /**
     * Carries a string resource id describing why sending or using an email link failed.
     */
    val emailLinkError = EventLiveData<Int>()
    /**
     * Carries a string resource id for email/password failures; the email path reports errors here
     * instead of posting false to loginResult.
     */
    val emailLoginError = EventLiveData<Int>()

    /**
     * Renames the delegate's generated getter so it does not clash on the JVM with the explicit
     * getAuthManager() function.
     */
    @get:JvmName("authManagerValue")
    private val authManager: AuthManager by lazy {
        // Lazy because authCallback is declared further down and would still be null if
        // AuthManager were built during construction in this position.
        AuthManager(authCallback)
    }

    /**
     * Авторизация через OAuth
     * @param authType google/facebook
     * @param authId ID
     */
    fun authLogin(authType: String, authId: String) {
        // runCatching turns any exception escaping linking or result handling into a failed login;
        // Firebase auth errors are already turned into null inside signInWithCredential.
        viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                // Any type other than google is treated as Facebook; authId is passed as the
                // Google ID token (no access token) or as the Facebook access token.
                val credential: AuthCredential = if (authType == LoginMethod.google.method) {
                    GoogleAuthProvider.getCredential(authId, null)
                } else {
                    FacebookAuthProvider.getCredential(authId)
                }
                val authResult: AuthResult? = linkWithCredential(authType, credential)
                handleSignInResult(authResult, authType)
            }.onFailure { throwable ->
                val exception = throwable as? FirebaseAuthException
                // Non-Firebase errors have no error code, so the exception's class name is logged
                // in its place.
                val errorCode = exception?.errorCode ?: throwable.javaClass.simpleName
                Log.w("LoginViewModel", "authLogin failed: type=$authType, code=$errorCode", throwable)
                AuthManager.logLoginFailure(authType, errorCode)
                loadingChange.dismissDialog.postValue(false)
                // 登录失败
                loginResult.postValue(false)
            }
        }

    }

    /**
     * 登录错误回馈
     * @param e FirebaseAuthException
     */
    fun toLoginErrorRes(e: FirebaseAuthException): Int {
        // Maps Firebase error codes to toast strings; invalid credential and wrong password share
        // one message, and unknown codes fall back to the generic failure text.
        return when (e.errorCode) {
            "ERROR_NETWORK_REQUEST_FAILED" -> R.string.login_email_toast_network_error
            "ERROR_USER_NOT_FOUND" -> R.string.login_email_toast_user_not_found
            "ERROR_USER_DISABLED" -> R.string.login_email_toast_user_disabled
            "ERROR_INVALID_CREDENTIAL" -> R.string.login_email_toast_incorrpassword
            "ERROR_WRONG_PASSWORD" -> R.string.login_email_toast_incorrpassword
            "ERROR_TOO_MANY_REQUESTS" -> R.string.login_email_toast_too_many_requests
            "ERROR_INVALID_EMAIL" -> R.string.login_email_toast_invalid_email
            "ERROR_WEAK_PASSWORD" -> R.string.login_email_toast_weak_password
            else -> R.string.login_toast_loginfailed
        }
    }

    /**
     * Receives the outcome of the provider flow started by startAuth; only success continues to
     * the Firebase step.
     */
    private val authCallback = object : IAuthCallback {
        override fun onSuccess(startTime: Long, authType: String, token: String) {
            LogUtils.debugInfo("authType=${authType}")
            authLogin(authType, token)
        }

        /**
         * 登录错误
         */
        override fun onFailed(startTime: Long, authType: String, errorMsg: String, errorCode: Int?) {
            // Google
            if (authType == LoginMethod.google.method) {
                Log.e("tag_google_auth", errorMsg + errorCode)
                // fb
            } else if (authType == LoginMethod.facebook.method) {
                Log.e("tag_fb_auth", errorMsg + errorCode)
            }
            // Prefers the numeric error code and falls back to the message text when there is
            // none.
            AuthManager.logLoginFailure(authType, errorCode?.toString() ?: errorMsg)
            loadingChange.dismissDialog.postValue(false)
            // 登录失败
            loginResult.postValue(false)
        }

        // Cancelling only hides the dialog, so observers of loginResult receive no event.
        override fun onCancel(startTime: Long, authType: String) {
            loadingChange.dismissDialog.postValue(false)
        }
    }

    /**
     * 获得Auth管理类
     */
    fun getAuthManager(): AuthManager {
        return authManager
    }

    /**
     * @param credential AuthResult
     * @param loginType 登录类型
     */
    fun handleSignInResult(
        credential: AuthResult?,
        loginType: String
    ) {
        val firebaseUser = credential?.user
        // A missing result or a missing user both count as failure.
        if (firebaseUser == null) {
            Log.w("LoginViewModel", "login failed: empty Firebase auth result, method=$loginType")
            AuthManager.logLoginFailure(loginType, "empty_auth_result")
            loadingChange.dismissDialog.postValue(false)
            // Email login skips posting false because signInWithEmailAndPassword has already
            // posted a specific message to emailLoginError.
            if (loginType != LoginMethod.email.method) {
                loginResult.postValue(false)
            }
            return
        }

        val maps: MutableMap<String, Any> = buildUserInfoMap(firebaseUser).toMutableMap()
        // Adds the flow that was used, which can differ from the "loginType" worked out from the
        // user's first provider.
        maps["method"] = loginType

        // A failure inside handleSignInSuccess is only printed; loginResult still reports success.
        try {
            authManager.handleSignInSuccess(maps)
        }catch (e: Throwable){
            e.printStackTrace()
        }

        // 登录成功
        loginResult.postValue(true)
        loadingChange.dismissDialog.postValue(false)
    }

    /**
     * 生成指定位数随机数
     * @param length
     */
    fun generateRandomString(length: Int): String {
        // The pool has 62 letters and digits, each position is drawn on its own, and a length of 0
        // or less gives an empty string because 1..length is empty.
        val chars = "AaBbCcDdEeFfGgHhIiJjKkLlMmNnOoPpQqRrSsTtUuVvWwXxYyZz1234567890"
        return (1..length)
            .map { chars.random() }
            .joinToString("")
    }

    /**
     * 验证邮箱格式
     * @param email String
     */
    fun isEmailValid(email: String): Boolean {
        // The address is trimmed first, so surrounding spaces do not cause a failed match.
        return Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()
    }

    /**
     * 转发 Activity 结果给 AuthManager
     */
    fun handleOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        authManager.handleOnActivityResult(requestCode, resultCode, data)
    }

    /**
     * 邮箱合法性
     */
    fun isValidEmail(email: String) {
        this.isValidEmail.value = isEmailValid(email)
    }

    /**
     * 验证密码格式（6-32位字母或数字）
     * @param password
     */
    fun isValidPassword(password: String) {
        // Only 6 to 32 ASCII letters or digits pass: "abc12" (5 chars) fails, "abc123" passes,
        // "abc 123" fails.
        this.isValidPassword.value = password.matches(regex = Regex("^[a-zA-Z0-9]{6,32}\$"))
    }

    /**
     * 发起 Google 登录
     * @param activity Activity
     */
    fun startGoogleLogin(activity: Activity) {
        // The dialog stays up until the callback or handleSignInResult dismisses it.
        loadingChange.showDialog.postValue(StringUtils.getString(R.string.request_loading))
        authManager.startAuth(LoginMethod.google.method, activity)
    }

    /**
     * 发起 Facebook 登录
     * @param activity Activity
     */
    fun startFacebookLogin(activity: Activity) {
        loadingChange.showDialog.postValue(StringUtils.getString(R.string.request_loading))
        authManager.startAuth(LoginMethod.facebook.method, activity)
    }

    /**
     * 切换密码可见性
     */
    fun togglePasswordVisible() {
        // An unset value counts as hidden, so the first toggle makes the password visible.
        val current = isPasswordVisible.value ?: false
        isPasswordVisible.value = !current
    }

    /**
     * 用邮箱密码登录
     * @param email 邮箱
     * @param password 密码
     */
    fun onEmailLogin(email: String, password: String) {
        loadingChange.showDialog.postValue(StringUtils.getString(R.string.request_loading))
        // Not wrapped in runCatching: sign-in errors are reported inside
        // signInWithEmailAndPassword, and a null result goes to the failure branch of
        // handleSignInResult.
        viewModelScope.launch(Dispatchers.IO) {
            val credential: AuthCredential = EmailAuthProvider.getCredential(email, password)
            val authResult = linkWithCredential(LoginMethod.email.method, credential, email, password)
            handleSignInResult(authResult, LoginMethod.email.method)
        }
    }

    /**
     * Google / Facebook 登录
     */
    fun login(loginType: String, activity: Activity) {
        // Any other login type is ignored and no dialog is shown.
        if (loginType == LoginMethod.google.method) {
            startGoogleLogin(activity)
        } else if (loginType == LoginMethod.facebook.method) {
            startFacebookLogin(activity)
        }
    }

    /**
     * 这个方法主要是连接现有或新的登录
     * @param loginType 登录方式
     * @param credential AuthCredential
     * 如果是email user，需要提供email，password
     */
    suspend fun linkWithCredential(
        loginType: String,
        credential: AuthCredential,
        email: String = "",
        password: String = "",
    ): AuthResult? {
        // With no current user it signs in directly. With a current user (for example anonymous)
        // it first tries to attach the credential so that account keeps its uid. If linking
        // throws, it signs in on its own, and that account becomes the current user. The empty
        // email and password defaults are only used by the non-email branches, where they are
        // ignored.
        val mAuth = firebaseAuth
        val currentUser = mAuth.currentUser
        // 当前未登录
        if (currentUser == null) {
            // 当前是第三方平台
            if (loginType != LoginMethod.email.method) {
                return signInWithCredential(credential)
            } else {
                return signInWithEmailAndPassword(email, password)
            }
        }
        // 说明当前是已登录用户（比如匿名用户，邮箱用户）
        return try {
            currentUser.linkWithCredential(credential).await()
        } catch (e: Exception) {
            e.printStackTrace()
            // 连接失败之后单独登录
            if (loginType == LoginMethod.email.method) {
                signInWithEmailAndPassword(email, password)
            } else {
                signInWithCredential(credential)
            }
        }
    }


    /**
     * firebase使用token登录
     * @param credential AuthCredential
     */
    suspend fun signInWithCredential(credential: AuthCredential): AuthResult? {
        val mAuth = firebaseAuth
        // Only FirebaseAuthException becomes null; any other exception reaches the caller, where
        // authLogin's runCatching catches it.
        return try {
            mAuth.signInWithCredential(credential).await()
        } catch (e: FirebaseAuthException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 邮箱+密码登录
     * @param emailAddress String
     * @param password String
     */
    suspend fun signInWithEmailAndPassword(emailAddress: String, password: String): AuthResult? {
        val auth = FirebaseAuth.getInstance()
        // user可能是空
        val user = auth.currentUser
        // The nickname is chosen before the account exists: the current user's non-empty display
        // name, or else 6 random characters.
        val nickname = user?.displayName?.takeIf{ it.isNotEmpty() } ?: generateRandomString(6)
        var result: AuthResult? = null
        try {
            // Registration is tried first, so one call both signs up new users and, through the
            // ERROR_EMAIL_ALREADY_IN_USE branch, logs in existing ones.
            result = auth.createUserWithEmailAndPassword(emailAddress, password).await()
            try {
                // Sets a display name only when the new user has none; a failed profile update
                // does not undo the login.
                result.user?.takeIf { it.displayName.isNullOrEmpty() }?.updateProfile(
                    UserProfileChangeRequest.Builder().setDisplayName(nickname).build()
                )?.await()
            } catch (profileError: Exception) {
                profileError.printStackTrace()
            }
            return result
        }catch (e: Exception){
            val exception = e as? FirebaseAuthException
            val errorCode = exception?.errorCode ?: e.javaClass.simpleName
            if (exception != null) {
                Log.w("LoginViewModel", "email sign up failed: code=${exception.errorCode}", e)
                when (exception.errorCode) {
                    "ERROR_EMAIL_ALREADY_IN_USE" -> {
                        try {
                            // 邮箱已存在自动登录
                            val r = auth.signInWithEmailAndPassword(emailAddress, password).await()
                            // A result without a user is returned unchanged and treated as failure
                            // by handleSignInResult.
                            val u = r.user ?: return r
                            if (!u.displayName.isNullOrEmpty()) return r

                            try {
                                u.updateProfile(
                                    UserProfileChangeRequest.Builder().setDisplayName(nickname).build()
                                ).await()
                            } catch (profileError: Exception) {
                                profileError.printStackTrace()
                            }
                            return r
                        } catch (signInError: Exception) {
                            // For example a wrong password for an existing address ends here; the
                            // method then falls through and returns null.
                            handleSignInFailure(signInError)
                        }
                    }

                    "ERROR_WEAK_PASSWORD" -> {
                        emailLoginError.postValue(R.string.login_email_toast_weak_password);
                        AuthManager.logLoginFailure(LoginMethod.email.method, errorCode)
                    }
                    else -> {
                        emailLoginError.postValue(toLoginErrorRes(exception));
                        AuthManager.logLoginFailure(LoginMethod.email.method, errorCode)
                    }
                }
            } else {
                e.printStackTrace();
                emailLoginError.postValue(R.string.login_toast_loginfailed);
                AuthManager.logLoginFailure(LoginMethod.email.method, errorCode);
            }
        }

        // Reached only after a failure, when result is still null, because a successful creation
        // returns earlier.
        return result
    }

    /**
     * Shared reporting for a failed sign-in to an existing email account: it maps the error to a
     * toast string and logs the failure.
     */
    private fun handleSignInFailure(throwable: Throwable) {
        val exception = throwable as? FirebaseAuthException
        val errorCode = exception?.errorCode ?: throwable.javaClass.simpleName
        if (exception != null) {
            Log.w("LoginViewModel", "email sign in failed: code=${exception.errorCode}", throwable)
            emailLoginError.postValue(toLoginErrorRes(exception))
        } else {
            throwable.printStackTrace()
            emailLoginError.postValue(R.string.login_toast_loginfailed)
        }
        AuthManager.logLoginFailure(LoginMethod.email.method, errorCode)
    }

    /**
     * Trims and validates the address, posts the validity event, and sends nothing for an invalid
     * address.
     */
    fun sendEmailLink(email: String) {
        val normalizedEmail = email.trim()
        val isValid = isEmailValid(normalizedEmail)
        isValidEmail.postValue(isValid)
        if (!isValid) {
            Log.w(TAG_EMAIL_LINK_AUTH, "sendEmailLink skipped: invalid email=${maskEmail(normalizedEmail)}")
            return
        }

        loadingChange.showDialog.postValue(StringUtils.getString(R.string.request_loading))
        viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                Log.d(
                    TAG_EMAIL_LINK_AUTH,
                    "sendEmailLink start email=${maskEmail(normalizedEmail)}, url=$EMAIL_LINK_URL, package=$EMAIL_LINK_PACKAGE_NAME, minVersion=$EMAIL_LINK_MIN_VERSION"
                )
                // handleCodeInApp(true) makes the link finish inside the app; the Android package
                // is set to be installed if missing, with a minimum version.
                val actionCodeSettings = ActionCodeSettings.newBuilder()
                    .setUrl(EMAIL_LINK_URL)
                    .setHandleCodeInApp(true)
                    .setAndroidPackageName(
                        EMAIL_LINK_PACKAGE_NAME,
                        true,
                        EMAIL_LINK_MIN_VERSION
                    )
                    .build()
                firebaseAuth.sendSignInLinkToEmail(normalizedEmail, actionCodeSettings).await()
                Log.d(TAG_EMAIL_LINK_AUTH, "sendEmailLink success email=${maskEmail(normalizedEmail)}")
                // The address is stored only after the send succeeds; handleEmailLink cannot
                // finish without it.
                Preferences.getGlobal().putString(KEY_PENDING_EMAIL_LINK_EMAIL, normalizedEmail)
                emailLinkSent.postValue(true)
            }.onFailure { throwable ->
                logEmailLinkError("sendEmailLink failed", throwable)
                throwable.printStackTrace()
                val exception = throwable as? FirebaseAuthException
                val errorCode = exception?.errorCode ?: throwable.javaClass.simpleName
                AuthManager.logLoginFailure(LoginMethod.emailLink.method, "send_failed:$errorCode")
                emailLinkError.postValue(R.string.login_toast_loginfailed)
            }
            // Runs after success and after failure alike, since runCatching does not rethrow.
            loadingChange.dismissDialog.postValue(false)
        }
    }

    /**
     * Checks run in order: an empty link is ignored silently, an existing real login counts as
     * success, a non-sign-in link is an error, and a missing stored email is an error. Only then
     * does the coroutine sign in with the stored address.
     */
    fun handleEmailLink(uri: Uri?) {
        val link = extractLinkUrl(uri)
        val uriHost = uri?.host.orEmpty()
        val uriPath = uri?.path.orEmpty()
        // Used only in the log line; an empty link parses to an empty host.
        val resolvedHost = Uri.parse(link).host.orEmpty()
        Log.d(
            TAG_EMAIL_LINK_AUTH,
            "handleEmailLink uriHost=$uriHost, uriPath=$uriPath, resolvedHost=$resolvedHost, hasLink=${link.isNotEmpty()}"
        )
        if (link.isEmpty()) return
        if (UserManager.isRealLoggedIn()) {
            Log.d(TAG_EMAIL_LINK_AUTH, "handleEmailLink skipped: user already real logged in")
            loginResult.postValue(true)
            return
        }
        if (!firebaseAuth.isSignInWithEmailLink(link)) {
            Log.w(TAG_EMAIL_LINK_AUTH, "handleEmailLink invalid sign-in link")
            AuthManager.logLoginFailure(LoginMethod.emailLink.method, "invalid_link")
            emailLinkError.postValue(R.string.login_email_link_invalid)
            return
        }

        val pendingEmail = Preferences.getGlobal().getString(KEY_PENDING_EMAIL_LINK_EMAIL, "").orEmpty()
        if (pendingEmail.isEmpty()) {
            Log.w(TAG_EMAIL_LINK_AUTH, "handleEmailLink missing pending email")
            AuthManager.logLoginFailure(LoginMethod.emailLink.method, "missing_email")
            emailLinkError.postValue(R.string.login_email_link_missing_email)
            return
        }

        loadingChange.showDialog.postValue(StringUtils.getString(R.string.request_loading))
        viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                Log.d(TAG_EMAIL_LINK_AUTH, "signInWithEmailLink start email=${maskEmail(pendingEmail)}")
                firebaseAuth.signInWithEmailLink(pendingEmail, link).await()
            }.onSuccess { result ->
                Log.d(TAG_EMAIL_LINK_AUTH, "signInWithEmailLink success uid=${result.user?.uid.orEmpty()}")
                // Clears the stored address before handing the result on, so the same link cannot
                // be completed again without a new send.
                Preferences.getGlobal().remove(KEY_PENDING_EMAIL_LINK_EMAIL)
                handleSignInResult(result, LoginMethod.emailLink.method)
            }.onFailure { throwable ->
                logEmailLinkError("signInWithEmailLink failed", throwable)
                throwable.printStackTrace()
                val exception = throwable as? FirebaseAuthException
                val errorCode = exception?.errorCode ?: throwable.javaClass.simpleName
                AuthManager.logLoginFailure(LoginMethod.emailLink.method, errorCode)
                emailLinkError.postValue(R.string.login_toast_loginfailed)
            }
            loadingChange.dismissDialog.postValue(false)
        }
    }

    /**
     * Returns the decoded "link" query parameter when it is present and non-empty, otherwise the
     * whole URI as text; a null URI gives "".
     */
    fun extractLinkUrl(uri: Uri?): String {
        val deepLink = uri ?: return ""
        val nestedLink = deepLink.getQueryParameter("link")
        return if (!nestedLink.isNullOrEmpty()) nestedLink else deepLink.toString()
    }

    fun maskEmail(email: String): String {
        val atIndex = email.indexOf('@')
        // No '@', or '@' in first position, gives "***"; otherwise "xy@z" becomes "x***@z",
        // keeping only the first character and the domain part.
        if (atIndex <= 0) return "***"
        val firstChar = email.take(1)
        val domainPart = email.substring(atIndex)
        return "$firstChar***$domainPart"
    }

    /**
     * Joins class name, Firebase code (empty for other errors) and message into one debug line,
     * followed by the throwable's text.
     */
    fun logEmailLinkError(message: String, throwable: Throwable) {
        val exception = throwable as? FirebaseAuthException
        val type = throwable.javaClass.simpleName
        val code = exception?.errorCode.orEmpty()
        val reason = throwable.localizedMessage.orEmpty()
        val detail = "$TAG_EMAIL_LINK_AUTH,$message: class=$type, code=$code, message=$reason"
        LogUtils.debugInfo(detail + throwable)
    }

    /**
     * 从 Firebase 用户构建用户信息 Map
     * @param firebaseUser Firebase 用户对象
     */
    fun buildUserInfoMap(firebaseUser: FirebaseUser?): Map<String, Any> {
        // A null user gives an empty map.
        return firebaseUser?.let { firebaseUser ->
            val lastLoginTypeIds = listOf(
                "google.com",
                "apple.com",
                "facebook.com",
                "password",
            )
            val lastLoginTypes = listOf(
                "google",
                "apple",
                "facebook",
                "email",
            )
            var loginType = lastLoginTypes.first()
            if (firebaseUser.providerData.isNotEmpty()) {
                for (i in lastLoginTypeIds.indices) {
                    // Only the first provider entry is checked; "facebook.com" matches index 2 and
                    // gives "facebook", while empty provider data or an unknown id leaves
                    // "google".
                    if (firebaseUser.providerData.first().providerId == lastLoginTypeIds[i]) {
                        loginType = lastLoginTypes[i]
                        break
                    }
                }
            }
            // "isSigned" is always 1 and "role" always 0 in this map.
            firebaseUser.let { user ->
                mutableMapOf(
                    "isAnonymous" to user.isAnonymous,
                    "isSigned" to 1,
                    "userID" to user.uid,
                    "userName" to (user.displayName.orEmpty()),
                    "email" to (user.email.orEmpty()),
                    "loginType" to loginType,
                    "role" to 0,
                )
            }
        }.orEmpty()
    }
}
