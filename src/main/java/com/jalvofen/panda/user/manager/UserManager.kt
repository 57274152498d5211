package com.jalvofen.panda.user.manager

import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.jalvofen.libbase.appContext
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.flutterMethodViewModel
import com.jalvofen.panda.app.util.DeviceUtil
import com.jalvofen.panda.data.model.bean.UserInfo
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.user.provider.UserInfoDelegate
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import java.security.SecureRandom

/**
 * The user session: the stored [UserInfo], its sign-in state and the [UserEvent]s of sign-in and
 * sign-out. The user is kept as JSON in the global preferences, so it outlives a restart.
 */
object UserManager {
    private const val TAG = "user模块"
    private const val KEY_USER_INFO = "userInfo"
    private const val KEY_ANONYMOUS_USER_ID = "anonymousUserId"
    private val gson = Gson()

    private val userInfoFlow: MutableStateFlow<UserInfo?> by lazy { MutableStateFlow(loadUserInfo()) }
    private val delegate by lazy { UserInfoDelegate(userInfoFlow) }

    private val _userEventFlow = MutableSharedFlow<UserEvent>(extraBufferCapacity = 16)

    /** Sign-in and sign-out events, as they happen (no replay). */
    val userEventFlow: SharedFlow<UserEvent> = _userEventFlow

    /** The current user's fields, or null before any sign-in. */
    val userInfo: UserInfoDelegate?
        @JvmName("userInfoValue") get() = if (userInfoFlow.value == null) null else delegate

    fun getUserInfo(): UserInfoDelegate? = userInfo

    /** The stored user itself; change it and call [saveUserInfo] to keep the change. */
    val userInfoData: UserInfo?
        @JvmName("userInfoDataValue") get() = userInfoFlow.value

    fun getUserInfoData(): UserInfo? = userInfoData

    /** The anonymous id this device used before its first real sign-in, if any. */
    val anonymousUserId: String?
        get() = Preferences.global.getString(KEY_ANONYMOUS_USER_ID, null)

    /** Any user, anonymous or not, that is signed in. */
    fun isLoggedIn(): Boolean = userInfoFlow.value?.isSignedIn == 1

    /** True for an anonymous user and when there is no user at all. */
    val isAnonymous: Boolean
        @JvmName("isAnonymousValue") get() = userInfoFlow.value?.isAnonymous ?: true

    fun isAnonymous(): Boolean = isAnonymous

    /** Signed in with a real (non-anonymous) account. */
    val isRealLoggedIn: Boolean
        @JvmName("isRealLoggedInValue") get() = isLoggedIn() && !isAnonymous

    fun isRealLoggedIn(): Boolean = isRealLoggedIn

    private fun loadUserInfo(): UserInfo? =
        Preferences.global.getString(KEY_USER_INFO, null)?.takeIf { it.isNotEmpty() }?.let {
            runCatching { gson.fromJson(it, UserInfo::class.java) }.getOrNull()
        }

    fun saveUserInfo(info: UserInfo?) {
        Preferences.global.putString(KEY_USER_INFO, info?.let { gson.toJson(it) })
        userInfoFlow.value = info
    }

    /**
     * A sign-in reported by a provider (or the anonymous start): [dict] holds userID, isAnonymous,
     * isSigned, loginType and optionally userName, email, countryCode and role. The user is saved,
     * a login event is sent, and the user is posted to the server; [completion] gets its result.
     * When a real account replaces an anonymous one, the anonymous id is kept as [anonymousUserId].
     */
    fun handleSignInEvent(dict: Map<String, Any>, completion: (Boolean) -> Unit = {}) {
        val previous = userInfoFlow.value
        val info = userInfoFrom(dict, previous?.takeIf { it.userID == dict["userID"] })
        if (!info.isAnonymous && previous != null && previous.isAnonymous && previous.userID != info.userID) {
            Preferences.global.putString(KEY_ANONYMOUS_USER_ID, previous.userID)
        }
        saveUserInfo(info)
        LogUtils.debugInfo(TAG, "sign in: ${info.userID} anonymous=${info.isAnonymous}")
        _userEventFlow.tryEmit(if (info.isAnonymous) UserEvent.AnonymousLoginSuccess(info) else UserEvent.LoginSuccess(info))
        if (!info.isAnonymous) {
            LiveEventBus.get("key_user_login", UserInfo::class.java).post(info)
        }
        postUserInfo(info, completion)
    }

    /**
     * Updates the stored user with [params] (same keys as [handleSignInEvent]) and posts it to the
     * server; [callback] gets whether the server accepted it.
     */
    fun postUserInfo(params: Map<String, Any>, callback: (Boolean) -> Unit) {
        val info = userInfoFrom(params, userInfoFlow.value)
        saveUserInfo(info)
        postUserInfo(info, callback)
    }

    private fun postUserInfo(info: UserInfo, callback: (Boolean) -> Unit) {
        flutterMethodViewModel.postUserInfo(info) { response ->
            val synced = response.statusCode == 200
            if (synced && userInfoFlow.value?.userID == info.userID) {
                _userEventFlow.tryEmit(
                    if (info.isAnonymous) UserEvent.AnonymousSyncLoginSuccess(info) else UserEvent.LoginSyncSuccess(info)
                )
            }
            callback(synced)
        }
    }

    private fun userInfoFrom(map: Map<String, Any>, base: UserInfo?): UserInfo = UserInfo(
        userID = map["userID"] as? String ?: base?.userID.orEmpty(),
        userName = map["userName"] as? String ?: base?.userName.orEmpty(),
        email = map["email"] as? String ?: base?.email.orEmpty(),
        loginType = map["loginType"] as? String ?: base?.loginType.orEmpty(),
        isAnonymous = map["isAnonymous"] as? Boolean ?: base?.isAnonymous ?: true,
        isSignedIn = (map["isSigned"] as? Number)?.toInt() ?: base?.isSignedIn ?: 1,
        countryCode = map["countryCode"] as? String ?: base?.countryCode.orEmpty(),
        role = (map["role"] as? Number)?.toInt() ?: base?.role ?: 0,
        identity = base?.identity.orEmpty(),
        grade = base?.grade.orEmpty(),
        balance = base?.balance.orEmpty(),
    )

    /** Signs out of Firebase and forgets the user; callers start a new anonymous session. */
    fun handleSignOut() {
        FirebaseAuth.getInstance().signOut()
        saveUserInfo(null)
        _userEventFlow.tryEmit(UserEvent.LogoutSuccess)
    }

    /** The device's country (SIM, network or locale), lower case. */
    fun getUserCountryCode(callback: (String) -> Unit) {
        callback(DeviceUtil.getCountryFromLocation(appContext).lowercase())
    }

    /** A new 28-character alphanumeric id, shaped like a Firebase uid. */
    fun generateGoogleLikeAnonymousId(): String {
        val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        val random = SecureRandom()
        return (1..28).map { chars[random.nextInt(chars.length)] }.joinToString("")
    }
}
