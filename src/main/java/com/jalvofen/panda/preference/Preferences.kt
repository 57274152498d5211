/*
 * Hands out IPreferences stores. The global store has id GLOBAL_MMKV_ID. For a logged-in user
 * there are two stores, one with prefix "panda_" and one with prefix "panda_subs_", each prefix
 * followed by the MD5 of the user id. The two per-user stores are cached in fields and rebuilt
 * when UserManager reports a different id, using double-checked locking on the Preferences class.
 * When no one is logged in or the id is empty, both fall back to the global store. Separately,
 * getPreference builds typed stores by reflection and caches them by class and name.
 */
package com.jalvofen.panda.preference

import android.text.TextUtils

import com.blankj.utilcode.util.EncryptUtils
import com.jalvofen.panda.user.manager.UserManager
import com.tencent.mmkv.MMKV

import java.util.concurrent.atomic.AtomicReference

object Preferences {
    /**
     * MMKVUserPreferences also uses this id as the prefix for its logged-out stores.
     */
    const val GLOBAL_MMKV_ID = "phone"
    private var userPreferences: MMKVPreferences?=null
    private var subPreferences: MMKVPreferences?=null

    /**
     * The key is the class's toString plus the getAddSpName suffix, for example "class
     * …MMKVUserPreferences_cart" for the name "cart".
     */
    private val preferenceCache = HashMap<String, IPreferences>()

    /**
     * Holds the user id that userPreferences was last built for. lastSubUserId plays the same role
     * for subPreferences.
     */
    private val lastUserId = AtomicReference("")

    private val lastSubUserId = AtomicReference("")

    private val globalPreferencesLazy = lazy {
        createGlobalPreferences()

    }

    private fun createGlobalPreferences(): MMKVPreferences {
        val mmkv = MMKV.mmkvWithID(GLOBAL_MMKV_ID)
        return MMKVPreferences(mmkv)
    }

    @JvmStatic
    fun getAddSpName(name: String): String {
        return if (TextUtils.isEmpty(name)) {
            ""
        } else "_$name"
    }

    fun <T : IPreferences> createPreference(clazz: Class<T>, name: String): T {
        // The class must have a public constructor taking one String, as MMKVUserPreferences does,
        // or getConstructor throws NoSuchMethodException. Each call builds a new instance and
        // overwrites any cached entry under the same key.
        val preferences = clazz.getConstructor(String::class.java).newInstance(name)
        val hashKey = getAddSpName(name)
        preferenceCache[clazz.toString() + hashKey] = preferences
        return preferences

    }

    fun getGlobalPreferences(): MMKVPreferences {
        return globalPreferencesLazy.value
    }

    fun clearCurrent() {
        // Stored data is wiped first, then the field is nulled so the next getCurrent opens a
        // fresh store. Entries in preferenceCache are left untouched.
        if(userPreferences!=null){
            userPreferences?.clear()
        }
        userPreferences=null


        if(subPreferences!=null){
            subPreferences?.clear()
        }
        subPreferences=null

    }

    /**
     * 对userId 进行MD5 加密
     * @receiver String
     * @return String
     */
    fun String.hashUserId(): String {
        // Returns the hex MD5 digest, so store ids hold the digest instead of the raw user id.
        return EncryptUtils.encryptMD5ToString(this)
    }

    fun getCurrent(): IPreferences {
        val userId = UserManager.getUserInfo()?.userId
        // Both conditions must hold. A logged-in state with an empty id still goes to the global
        // store.
        if (UserManager.isLoggedIn() && !TextUtils.isEmpty(userId)) {
            // 每个用户一个独立的 MMKV
            if (userPreferences == null || lastUserId.get() != userId) {
                synchronized(Preferences::class.java) {
                    // This is checked again under the lock, because another thread may have built
                    // the store for this id while this one waited.
                    if (userPreferences == null || lastUserId.get() != userId) {
                        lastUserId.set(userId)
                        val mmkv = MMKV.mmkvWithID("panda_" + userId?.hashUserId())
                        userPreferences =  MMKVPreferences(mmkv)
                    }
                }
            }
            // Not null here: the field either already matched this id or was just assigned inside
            // the lock.
            return userPreferences!!
        }else{
            return getGlobalPreferences()
        }
    }

    fun getCurrentSub(): IPreferences {
        val userId = UserManager.getUserInfo()?.userId
        if (UserManager.isLoggedIn() && !TextUtils.isEmpty(userId)) {
            // Same scheme as getCurrent, but with its own field and lastSubUserId, so each cache
            // detects a user change on its own.
            if (subPreferences == null || lastSubUserId.get() != userId) {
                synchronized(Preferences::class.java) {
                    if (subPreferences == null || lastSubUserId.get() != userId) {
                        lastSubUserId.set(userId)
                        val mmkv = MMKV.mmkvWithID("panda_subs_" + userId?.hashUserId())
                        subPreferences = MMKVPreferences(mmkv)
                    }
                }
            }
            return subPreferences!!
        }else{
            return getGlobalPreferences()
        }
    }

    fun getGlobal(): IPreferences {
        return getGlobalPreferences()
    }

    /** Property forms of [getGlobal], [getCurrent] and [getCurrentSub]. */
    val global: IPreferences
        @JvmName("globalValue") get() = getGlobal()
    val current: IPreferences
        @JvmName("currentValue") get() = getCurrent()
    val currentSub: IPreferences
        @JvmName("currentSubValue") get() = getCurrentSub()

    inline fun <reified T : IPreferences> getPreference(): T {
        return getPreference(T::class.java, "")
    }

    @JvmOverloads
    fun <T : IPreferences> getPreference(clazz: Class<T>, name: String = ""): T {
        val hashKey = getAddSpName(name)
        var preferences = preferenceCache[clazz.toString() + hashKey]

        if (preferences == null) {
            preferences = createPreference(clazz, name)
        }

        // The cache key includes the class, so the entry found for clazz was created from clazz.
        return preferences as T
    }

    inline fun <reified T : IPreferences> getPreference(name: String): T {
        return getPreference(T::class.java, name)
    }


}
