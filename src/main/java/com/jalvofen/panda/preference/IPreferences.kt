package com.jalvofen.panda.preference

import android.os.Parcelable
import org.json.JSONObject

/**
 * Preference 接口定义
 * 提供统一的键值对存储接口，支持各种数据类型的读写操作
 */
interface IPreferences {
    // ===== Boolean 操作 =====
    /** 获取布尔值 */
    fun getBoolean(key: String): Boolean
    /** 获取布尔值，带默认值 */
    fun getBoolean(key: String, defValue: Boolean): Boolean
    /** 保存布尔值 */
    fun putBoolean(key: String, value: Boolean)

    // ===== Int 操作 =====
    /** 获取整型值 */
    fun getInt(key: String): Int
    /** 获取整型值，带默认值 */
    fun getInt(key: String, defValue: Int): Int
    /** 保存整型值 */
    fun putInt(key: String, value: Int)

    // ===== Long 操作 =====
    /** 获取长整型值 */
    fun getLong(key: String): Long
    /** 获取长整型值，带默认值 */
    fun getLong(key: String, defValue: Long): Long
    /** 保存长整型值 */
    fun putLong(key: String, value: Long)

    // ===== Float 操作 =====
    /** 获取浮点型值 */
    fun getFloat(key: String): Float
    /** 获取浮点型值，带默认值 */
    fun getFloat(key: String, defValue: Float): Float
    /** 保存浮点型值 */
    fun putFloat(key: String, value: Float)

    // ===== Double 操作 =====
    /** 获取双精度浮点型值 */
    fun getDouble(key: String): Double
    /** 获取双精度浮点型值，带默认值 */
    fun getDouble(key: String, defValue: Double): Double
    /** 保存双精度浮点型值 */
    fun putDouble(key: String, value: Double)

    // ===== String 操作 =====
    /** 获取字符串值 */
    fun getString(key: String): String?
    /** 获取字符串值，带默认值 */
    fun getString(key: String, defValue: String?): String?
    /** 保存字符串值 */
    fun putString(key: String, value: String?)

    // ===== Set 操作 =====
    /** 获取字符串集合 */
    fun getStringSet(key: String): Set<String?>?
    /** 获取字符串集合，带默认值 */
    fun getStringSet(key: String, defValue: Set<String?>?): Set<String?>?
    /** 保存字符串集合 */
    fun putStringSet(key: String, value: Set<String?>?)

    // ===== JSON 操作 =====
    /** 获取 JSON 对象 */
    fun getJSONObject(key: String): JSONObject?
    /** 获取 JSON 对象，带默认值 */
    fun getJSONObject(key: String, defValue: JSONObject?): JSONObject?
    /** 保存 JSON 对象 */
    fun putJSONObject(key: String, value: JSONObject?)

    // ===== Parcelable 操作 =====
    /** 保存 Parcelable 对象 */
    fun <T : Parcelable?> putParcelable(key: String, value: T?): Boolean
    /** 获取 Parcelable 对象 */
    fun <T : Parcelable?> getParcelable(key: String?, tClass: Class<T>): T?

    // ===== 其他操作 =====
    /** 删除指定键 */
    fun remove(key: String)
    /** 清空所有数据 */
    fun clear()
}
