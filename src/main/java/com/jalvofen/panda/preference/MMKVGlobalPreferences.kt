/*
 * Implements IPreferences over one MMKV instance whose ID is "phone" followed by
 * Preferences.getAddSpName(name). The instance is opened lazily on first use, after MMKV is
 * initialized with the app context, so callers need no setup step. Primitive, string and set
 * methods delegate directly to MMKV. JSON objects are stored in their string form and parsed again
 * on read. Most single-argument getters fall back to false, 0, 0f, 0L, an empty string or null.
 */
package com.jalvofen.panda.preference

import android.os.Parcelable
import com.jalvofen.libbase.appContext
import com.tencent.mmkv.MMKV
import org.json.JSONException
import org.json.JSONObject

/**
 * MMKV Preference 实现类
 * 使用 MMKV 进行键值存储，支持 IPreferences 接口
 */
class MMKVGlobalPreferences @JvmOverloads constructor(val name: String = "") : IPreferences {
    /**
     * SYNCHRONIZED makes concurrent first accesses open the store only once; initMmkv runs inside
     * the block, so MMKV.initialize always comes before mmkvWithID.
     */
    private val mmkvLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        initMmkv()
        MMKV.mmkvWithID(
            "phone" + Preferences.getAddSpName(name),
        )
    }
    /**
     * Every operation goes through this getter, so the first call of any method pays the open
     * cost.
     */
    private val mmkv: MMKV
        get() = mmkvLazy.value

    private fun initMmkv() {
        MMKV.initialize(appContext)
    }

    /** 清空所有数据 */
    override fun clear() {
        // The memory cache is dropped before clearAll wipes the stored keys of this ID.
        mmkv.clearMemoryCache()
        mmkv.clearAll()
    }

    // ===== Boolean 操作 =====
    override fun getBoolean(key: String): Boolean {
        return getBoolean(key, false)
    }

    override fun getBoolean(key: String, defValue: Boolean): Boolean {
        return mmkv.getBoolean(key, defValue)
    }

    override fun putBoolean(key: String, value: Boolean) {
        mmkv.putBoolean(key, value)
    }

    // ===== Double 操作 =====
    override fun getDouble(key: String): Double {
        // Relies on MMKV's own default for a missing key rather than an explicit one, unlike the
        // Boolean, Int, Long and Float getters.
        return mmkv.decodeDouble(key)
    }

    override fun getDouble(key: String, defValue: Double): Double {
        return mmkv.decodeDouble(key, defValue)
    }

    override fun putDouble(key: String, value: Double) {
        mmkv.encode(key, value)
    }

    // ===== Float 操作 =====
    override fun getFloat(key: String): Float {
        return getFloat(key, 0f)
    }

    override fun getFloat(key: String, defValue: Float): Float {
        return mmkv.getFloat(key, defValue)
    }

    override fun putFloat(key: String, value: Float) {
        mmkv.putFloat(key, value)
    }

    // ===== Int 操作 =====
    override fun getInt(key: String): Int {
        return getInt(key, 0)
    }

    override fun getInt(key: String, defValue: Int): Int {
        return mmkv.getInt(key, defValue)
    }

    override fun putInt(key: String, value: Int) {
        mmkv.putInt(key, value)
    }

    // ===== JSON 操作 =====
    override fun getJSONObject(key: String): JSONObject? {
        return getJSONObject(key, null)
    }

    override fun getJSONObject(key: String, defValue: JSONObject?): JSONObject? {
        // A missing key makes getString return null, so defValue is returned. Present but
        // unparsable text, for example "abc", turns the JSONException into a ClassCastException.
        val jsonString = getString(key, null)
        jsonString?.let {
            try {
                return JSONObject(jsonString)
            } catch (e: JSONException) {
                throw ClassCastException(e.message)
            }
        }
        return defValue
    }

    override fun putJSONObject(key: String, value: JSONObject?) {
        // A null value is stored as the text "null", which a later getJSONObject cannot parse and
        // reports as a ClassCastException.
        mmkv.putString(key, value.toString())
    }

    // ===== Long 操作 =====
    override fun getLong(key: String): Long {
        return getLong(key, 0)
    }

    override fun getLong(key: String, defValue: Long): Long {
        return mmkv.getLong(key, defValue)
    }

    override fun putLong(key: String, value: Long) {
        mmkv.putLong(key, value)
    }

    // ===== Parcelable 操作 =====
    override fun <T : Parcelable?> getParcelable(key: String?, tClass: Class<T>): T? {
        return mmkv.decodeParcelable(key, tClass)
    }

    /**
     * Returns MMKV's encode result, so callers can see whether the write succeeded.
     */
    override fun <T : Parcelable?> putParcelable(key: String, value: T?): Boolean {
        return mmkv.encode(key, value)
    }

    override fun remove(key: String) {
        mmkv.remove(key)
    }

    // ===== String 操作 =====
    override fun getString(key: String): String? {
        // An absent key reads as an empty string here, not null.
        return getString(key, "")
    }

    override fun getString(key: String, defValue: String?): String? {
        val value = mmkv.getString(key, defValue)
        // The elvis keeps defValue whenever MMKV hands back null.
        return value ?: defValue
    }

    override fun putString(key: String, value: String?) {
        mmkv.putString(key, value)
    }

    // ===== Set 操作 =====
    override fun getStringSet(key: String): Set<String?>? {
        // No explicit default is given, so a missing key yields whatever MMKV returns for that
        // case, which the nullable type allows to be null.
        return mmkv.decodeStringSet(key)
    }

    override fun getStringSet(key: String, defValue: Set<String?>?): Set<String?>? {
        return mmkv.getStringSet(key, defValue)
    }

    override fun putStringSet(key: String, value: Set<String?>?) {
        mmkv.putStringSet(key, value)
    }
}
