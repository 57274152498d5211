/*
 * Keeps a per-account MMKV store for a name chosen by the caller. When a user id is known, the
 * store id is that id plus getAddSpName(name). Otherwise it is a global store whose id is
 * GLOBAL_MMKV_ID plus the same suffix: for name "cart", user "42" gives "42_cart" and no user
 * gives "phone_cart". Every IPreferences call goes through the mmkv getter, which compares the id
 * captured at the last open with UserManager's current id and reopens on a mismatch, so one
 * instance follows account switches. Opening always runs initMmkvLibrary first. Most reads and
 * writes use MMKV's SharedPreferences-style methods.
 */
package com.jalvofen.panda.preference

import android.os.Parcelable
import android.text.TextUtils

import com.jalvofen.libbase.appContext
import com.jalvofen.panda.user.manager.UserManager
import com.tencent.mmkv.MMKV

import org.json.JSONException
import org.json.JSONObject

/**
 * 仅适用于于用户信息所使用
 */
class MMKVUserPreferences(val name: String) : IPreferences {
    /**
     * This is the store in use. It is set in init and replaced only by refreshMmkv, and both paths
     * go through openMmkv.
     */
    private var currentMmkv: MMKV

    /**
     * Created on first use. It serves as the logged-out store and is also wiped by clear.
     */
    @get:JvmName("globalMmkvValue")
    private val globalMmkv by lazy {
        createMmkv(
            this
        )
    }

    companion object {
        /**
         * This method does not initialize MMKV. That is safe to rely on here only because any
         * instance has already run initMmkvLibrary in init before globalMmkv can be reached.
         */
        fun createMmkv(prefer: MMKVUserPreferences): MMKV {
            val  opamMmkv= MMKV.mmkvWithID(Preferences.GLOBAL_MMKV_ID + Preferences.getAddSpName(prefer.name))
            return opamMmkv
        }
    }

    /**
     * This is the id the current store was opened for, with an empty string meaning no user.
     */
    private var userId = UserManager.getUserInfo()?.userId ?: ""

    private val mmkv: MMKV
        get() {
            // The elvis operator binds tighter than !=, so a missing user compares as "". For
            // example, logging out of "42" gives "42" versus "", which reopens onto the global
            // store.
            if (this.userId != UserManager.getUserInfo()?.userId ?: "") {
                refreshMmkv()
            }
            return currentMmkv
        }

    @Volatile
    private var initialized = false

    init {

        // Opening in init ensures currentMmkv is assigned before any getter reads it.
        currentMmkv = openMmkv()

    }

    private fun initMmkvLibrary() {
        // Double-checked: the unlocked test skips the lock once the library is set up, and the
        // test inside the lock stops a second initialize by a thread that was waiting.
        if (initialized) {
            return
        }

        synchronized(MMKVPreferences::class.java) {
            if (initialized) {
                return
            }
            // Initialization must come before any mmkvWithID call in openMmkv.
            MMKV.initialize(appContext)

        }
        initialized = true

    }

    /**
     * 打开对应账户的mmkv
     * @return MMKV
     */
    fun openMmkv(): MMKV {
        initMmkvLibrary()
        // The id is recorded so that the mmkv getter can detect a later account change.
        userId=UserManager.getUserInfo()?.userId ?: ""
        val mmkv = if (TextUtils.isEmpty(userId)) {
            getGlobalMmkv()
        } else {
            MMKV.mmkvWithID(userId + Preferences.getAddSpName(name))
        }

        return mmkv
    }

    override fun clear() {
        // Both the account store and the global store for this name are wiped. Clearing while
        // logged in therefore also empties the logged-out data. When logged out, both refer to the
        // same global store.
        mmkv.clearMemoryCache()
        getGlobalMmkv().clearMemoryCache()
        mmkv.clearAll()
        getGlobalMmkv().clearAll()
    }


    fun getGlobalMmkv(): MMKV {
        return globalMmkv
    }
     /**
      * Reopens using whatever user id UserManager reports now.
      */
     fun refreshMmkv() {

        currentMmkv = openMmkv()

    }



    override fun getBoolean(key: String): Boolean {
        // The no-default reads here fall back to false, 0F, 0, 0L, and "" for getString, whereas
        // MMKVPreferences.getString returns null.
        return getBoolean(key, false)
    }

    override fun getBoolean(key: String, defValue: Boolean): Boolean {
        return mmkv.getBoolean(key, defValue)
    }


    override fun getDouble(key: String): Double {
        // SharedPreferences has no double accessor, so doubles use MMKV's decode and encode calls
        // directly.
        return mmkv.decodeDouble(key)
    }

    override fun getDouble(key: String, defValue: Double): Double {
        return mmkv.decodeDouble(key, defValue)
    }

    override fun getFloat(key: String): Float {
        return getFloat(key, 0F)
    }

    override fun getFloat(key: String, defValue: Float): Float {
        return mmkv.getFloat(key, defValue)
    }

    override fun getInt(key: String): Int {
        return getInt(key, 0)
    }

    override fun getInt(key: String, defValue: Int): Int {
        return mmkv.getInt(key, defValue)
    }

    override fun getJSONObject(key: String): JSONObject? {
        return getJSONObject(key, null)
    }

    /**
     * A missing key yields defValue. Text that is not valid JSON surfaces as ClassCastException.
     */
    override fun getJSONObject(key: String, defValue: JSONObject?): JSONObject? {
        // This reads through getString with a null default, so only a missing key reaches
        // defValue. A stored empty string is still handed to JSONObject.
        getString(key, null)?.let {
            try {
                return JSONObject(it)
            } catch (e: JSONException) {
                throw ClassCastException(e.message)
            }
        }
        return defValue
    }

    override fun getLong(key: String): Long {
        return getLong(key, 0L)
    }

    override fun getLong(key: String, defValue: Long): Long {
        return mmkv.getLong(key, defValue)
    }

    /**
     * Returns the store only after the account check, so callers get the current user's store.
     */
    fun getMMkv():MMKV {
        return mmkv
    }

    override fun <T : Parcelable?> getParcelable(key: String?, tClass: Class<T>): T? {
        return mmkv.decodeParcelable(key, tClass)
    }

    override fun getString(key: String): String? {
        return getString(key, "")
    }

    override fun getString(key: String, defValue: String?): String? {
        // The elvis operator also maps a null result from MMKV to defValue.
        return mmkv.getString(key, defValue) ?: defValue
    }

    override fun getStringSet(key: String): Set<String?>? {
        return mmkv.decodeStringSet(key)
    }

    override fun getStringSet(key: String, defValue: Set<String?>?): Set<String?>? {
        return mmkv.getStringSet(key, defValue)
    }


    override fun putBoolean(key: String, value: Boolean) {
        mmkv.putBoolean(key, value)
    }

    override fun putDouble(key: String, value: Double) {
        mmkv.encode(key, value)
    }
    override fun putFloat(key: String, value: Float) {
        mmkv.putFloat(key, value)
    }

    override fun putInt(key: String, value: Int) {
        mmkv.putInt(key, value)
    }

    override fun putJSONObject(key: String, value: JSONObject?) {
        mmkv.putString(key, value.toString())
    }

    override fun putLong(key: String, value: Long) {
        mmkv.putLong(key, value)
    }

    override fun <T : Parcelable?> putParcelable(key: String, t: T?): Boolean {
        // This is the only put here that reports a result: MMKV's encode result.
        return mmkv.encode(key, t)
    }

    override fun putString(key: String, value: String?) {
        mmkv.putString(key, value)
    }

    override fun putStringSet(key: String, value: Set<String?>?) {
        mmkv.putStringSet(key, value)
    }

    override fun remove(key: String) {
        mmkv.remove(key)
    }


}
