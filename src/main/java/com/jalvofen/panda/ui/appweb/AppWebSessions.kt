/*
 * Keeps WebView storage separate for each account and clears it on sign-out. prepare takes one of
 * two paths. With multi-profile support, it binds the WebView to a profile named from the uid and
 * prunes stale profiles. Without it, all accounts share one store whose owner key lives in global
 * preferences, and that store is wiped before loading when the owner changes. Each path sets a
 * preference flag that onSignedOut later reads to choose which cleanup to run. Deletion is
 * asynchronous, so loading continues through callbacks.
 */
package com.jalvofen.panda.ui.appweb

import android.webkit.CookieManager
import android.webkit.WebStorage
import android.webkit.WebView

import androidx.annotation.MainThread
import androidx.webkit.Profile
import androidx.webkit.ProfileStore
import androidx.webkit.WebStorageCompat
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.auth.AppAccountSession
import com.jalvofen.panda.preference.IPreferences
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.user.manager.UserEvent
import com.jalvofen.panda.user.manager.UserManager

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * 维护 App WebView 的账号边界，并随退出登录清理本地缓存。
 *
 * 系统 WebView 支持 Profile 时，Panda 会为每个账号使用独立的 Cookie、
 * localStorage 和 cache。
 * 旧版 WebView 缺少 Profile 时共用同一份存储，账号变化时先清理再加载。
 */
internal object AppWebSessions {
    /**
     * Non-null once subscribed and never reset to null, so repeated observeSignOut calls add no
     * second collector.
     */
    private var signOutObserver: Job? = null

    /** 订阅用户事件，退出登录后清理 WebView 缓存。 */
    @MainThread
    fun observeSignOut() {
        if (signOutObserver != null) return
        signOutObserver = MainScope().launch {
            UserManager.userEventFlow
                .collect { event ->
                    if (event is UserEvent.LogoutSuccess) onSignedOut()
                }
        }
    }

    /** 退出登录后清理账号相关的 WebView 数据。 */
    @MainThread
    fun onSignedOut() {
        AppHomePrefetcher.reset()
        val preferences = Preferences.global
        try {
            // These flags are written only by prepare and prepareSharedProfile, so cleanup runs
            // only for a storage mode this device has actually used.
            if (preferences.getBoolean("app_web_profiles_used", false)) {
                removeStaleProfiles(currentUid = null)
            }
            if (preferences.getBoolean("app_web_shared_profile_used", false)) {
                wipeSharedProfile { logSharedProfileWiped() }
            }
        } catch (error: Exception) {
            LogUtils.warnInfo("AppWebSessions", "clear on sign out failed: ${error.javaClass.simpleName}: ${error.message}")
        }
        // This runs after the try block, so the owner is dropped even when clearing throws.
        preferences.remove("app_web_shared_profile_owner")
    }

    /** 为当前 WebView 绑定账号对应的 Profile；创建失败时放弃本次加载。 */
    @MainThread
    fun prepare(webView: WebView, uid: String, onReady: () -> Unit): Boolean {
        // A blank uid gives no account boundary, so loading is refused and onReady is never
        // called.
        if (uid.isBlank()) return false

        if (!WebViewFeature.isFeatureSupported(WebViewFeature.MULTI_PROFILE)) {
            return prepareSharedProfile(uid, onReady)
        }

        return try {
            // The flag is written before setProfile, so a later sign-out still prunes profiles
            // even if this call fails.
            Preferences.global.putBoolean("app_web_profiles_used", true)
            WebViewCompat.setProfile(webView, AppWebSessionPolicy.profileName(uid))
            true
        } catch (error: Exception) {
            LogUtils.warnInfo("AppWebSessions", "setProfile failed: ${error.javaClass.simpleName}: ${error.message}")
            false
        }.also {
            // This runs only after a successful setProfile. Pruning failures are logged and
            // swallowed, and the trailing also on the Result calls onReady either way. When
            // setProfile throws, false is returned and onReady is not called.
            if (it) runCatching { removeStaleProfiles(uid) }
                .onFailure { error -> LogUtils.warnInfo("AppWebSessions", "remove stale profiles failed: ${error.message}") }
                .also { onReady() }
        }
    }

    private fun prepareSharedProfile(uid: String, onReady: () -> Unit): Boolean {
        val preferences = Preferences.global
        preferences.putBoolean("app_web_shared_profile_used", true)

        val owner = AppWebSessionPolicy.accountKey(uid)
        val shouldWipe = AppWebSessionPolicy.shouldWipeSharedProfile(
            preferences.getString("app_web_shared_profile_owner", null),
            owner,
        )
        // The owner is unchanged, so the storage already belongs to this account and loading
        // starts at once.
        if (!shouldWipe) {
            onReady()
            return true
        }

        LogUtils.debugInfo("AppWebSessions", "shared profile owner changed, wipe before load")
        return try {
            // The wipe finishes asynchronously, and the new owner is saved only in its callback.
            // If the wipe never completes, the old owner stays recorded and the next prepare wipes
            // again. The catch covers only exceptions thrown while starting the wipe.
            wipeSharedProfile { saveOwnerThenRun(preferences, owner, onReady) }
            true
        } catch (error: Exception) {
            LogUtils.warnInfo("AppWebSessions", "wipe shared profile failed: ${error.javaClass.simpleName}: ${error.message}")
            false
        }
    }

    fun isCurrentUser(uid: String): Boolean = AppAccountSession.isCurrentUser(uid)

    fun currentUid() = AppAccountSession.currentUid()

    private fun wipeSharedProfile(onDone: () -> Unit) {
        val storage = WebStorage.getInstance()
        // With browsing-data deletion available, only that one site's data is removed. Otherwise
        // all web storage and all cookies are cleared, and cookies are flushed before onDone runs.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.DELETE_BROWSING_DATA)) {
            WebStorageCompat.deleteBrowsingDataForSite(storage, "studyweb.example") { invokeCallback(onDone) }
        } else {
            storage.deleteAllData()
            CookieManager.getInstance().removeAllCookies { success -> flushCookiesThen(onDone, success) }
        }
    }

    /**
     * 删除无效的账号 Profile；系统拒绝删除时改为清空其数据，避免异常传播。
     */
    private fun removeStaleProfiles(currentUid: String?) {
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.MULTI_PROFILE)) return
        val store = ProfileStore.getInstance()
        for (name in AppWebSessionPolicy.staleProfiles(store.allProfileNames, currentUid)) {
            // A false return and an IllegalStateException both count as not deleted, and the
            // profile's data is then wiped in place.
            val handled = try { store.deleteProfile(name) } catch (_: IllegalStateException) { false }
            // 删除失败时改为清空该账号数据。
            if (!handled) store.getProfile(name)?.let(::wipeProfileData)
            LogUtils.debugInfo("AppWebSessions", "stale profile handled, deleted=$handled")
        }
    }

    private fun saveOwnerThenRun(preferences: IPreferences, owner: String, onReady: () -> Unit) {
        preferences.putString("app_web_shared_profile_owner", owner)
        onReady()
    }

    private fun invokeCallback(callback: () -> Unit) {
        callback()
    }

    private fun flushCookiesThen(onDone: () -> Unit, success: Boolean) {
        CookieManager.getInstance().flush()
        onDone()
    }

    private fun logSharedProfileWiped() {
        LogUtils.debugInfo("AppWebSessions", "shared profile wiped on sign out")
    }

    private fun onBrowsingDataDeleted() = Unit

    private fun wipeProfileData(profile: Profile) {
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.MULTI_PROFILE)) return
        val storage = profile.webStorage
        if (WebViewFeature.isFeatureSupported(WebViewFeature.DELETE_BROWSING_DATA)) {
            // On this path cookie removal has no callback, and flush is called straight after it.
            WebStorageCompat.deleteBrowsingData(storage) { onBrowsingDataDeleted() }
        } else {
            val cookies = profile.cookieManager
            cookies.removeAllCookies(null)
            cookies.flush()
            storage.deleteAllData()
        }
    }
}
