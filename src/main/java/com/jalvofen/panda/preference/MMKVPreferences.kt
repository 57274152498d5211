/*
 * Adapts one MMKV store, passed in by the caller, to IPreferences by forwarding each read, write,
 * remove and clear straight to the matching MMKV decode or encode call. It adds no caching and no
 * key prefix. Two wrappers over the same MMKV therefore see the same keys. JSON objects are the
 * only values converted here: they are written as their string form and parsed back when read.
 */
package com.jalvofen.panda.preference

import android.os.Parcelable

import com.tencent.mmkv.MMKV

import org.json.JSONObject

/**
 * The only state is the wrapped store. Preferences builds its global and per-user instances of
 * this class from MMKV.mmkvWithID.
 */
class MMKVPreferences(private val mmkv: MMKV) : IPreferences {
    override fun clear() {
        // clearAll empties the whole MMKV id, including keys that were not written through this
        // wrapper.
        mmkv.clearAll()
    }

    override fun getBoolean(key: String): Boolean {
        // With no default given, a missing key yields MMKV's own fallback value for the type.
        return mmkv.decodeBool(key)
    }

    override fun getBoolean(key: String, defValue: Boolean): Boolean {
        return mmkv.decodeBool(key, defValue)
    }

    override fun getDouble(key: String): Double {
        return mmkv.decodeDouble(key)
    }

    override fun getDouble(key: String, defValue: Double): Double {
        return mmkv.decodeDouble(key, defValue)
    }

    override fun getFloat(key: String): Float {
        return mmkv.decodeFloat(key)
    }

    override fun getFloat(key: String, defValue: Float): Float {
        return mmkv.decodeFloat(key, defValue)
    }

    override fun getInt(key: String): Int {
        return mmkv.decodeInt(key)
    }

    override fun getInt(key: String, defValue: Int): Int {
        return mmkv.decodeInt(key, defValue)
    }

    override fun getJSONObject(key: String): JSONObject? {
        // A missing key returns null before any parsing is tried. Text that JSONObject cannot
        // parse is also turned into null rather than thrown, so callers cannot tell a missing key
        // from a malformed one.
        val string = mmkv.decodeString(key) ?: return null
        return try {
            JSONObject(string)
        } catch (e: Exception) {
            null
        }
    }

    override fun getJSONObject(key: String, defValue: JSONObject?): JSONObject? {
        // Same as the overload above, but both cases yield defValue. For example, stored text
        // "abc" makes JSONObject throw, and defValue is returned.
        val string = mmkv.decodeString(key) ?: return defValue
        return try {
            JSONObject(string)
        } catch (e: Exception) {
            defValue
        }
    }

    override fun getLong(key: String): Long {
        return mmkv.decodeLong(key)
    }

    override fun getLong(key: String, defValue: Long): Long {
        return mmkv.decodeLong(key, defValue)
    }

    override fun <T : Parcelable?> getParcelable(key: String?, tClass: Class<T>): T? {
        return mmkv.decodeParcelable(key, tClass)
    }

    override fun getString(key: String): String? {
        return mmkv.decodeString(key)
    }

    override fun getString(key: String, defValue: String?): String? {
        return mmkv.decodeString(key, defValue)
    }

    override fun getStringSet(key: String): Set<String?>? {
        return mmkv.decodeStringSet(key)
    }

    override fun getStringSet(key: String, defValue: Set<String?>?): Set<String?>? {
        return mmkv.decodeStringSet(key, defValue)
    }


    override fun putBoolean(key: String, value: Boolean) {
        mmkv.encode(key, value)
    }

    override fun putDouble(key: String, value: Double) {
        mmkv.encode(key, value)
    }

    override fun putFloat(key: String, value: Float) {
        mmkv.encode(key, value)
    }

    override fun putInt(key: String, value: Int) {
        mmkv.encode(key, value)
    }

    override fun putJSONObject(key: String, value: JSONObject?) {
        // The object is kept as its toString text, which is the form getJSONObject parses back.
        mmkv.encode(key, value?.toString())
    }

    override fun putLong(key: String, value: Long) {
        mmkv.encode(key, value)
    }

    override fun <T : Parcelable?> putParcelable(key: String, t: T?): Boolean {
        // This is the only put here that reports a result: it returns MMKV's own encode result.
        return mmkv.encode(key, t)
    }

    override fun putString(key: String, value: String?) {
        mmkv.encode(key, value)
    }

    override fun putStringSet(key: String, value: Set<String?>?) {
        mmkv.encode(key, value)
    }


    override fun remove(key: String) {
        mmkv.removeValueForKey(key)
    }


}
