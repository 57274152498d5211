// Stand-in for PersistentCookieJar's (com.franmontiel.persistentcookiejar) SharedPrefsCookiePersistor: keeps each
// cookie in SharedPreferences as its Set-Cookie text, keyed by its identity.
package com.franmontiel.persistentcookiejar.persistence

import android.content.Context
import android.content.SharedPreferences
import okhttp3.Cookie
import okhttp3.HttpUrl

class SharedPrefsCookiePersistor(context: Context) : CookiePersistor {
    private val prefs: SharedPreferences = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE)

    override fun loadAll(): List<Cookie> = prefs.all.mapNotNull { (key, value) ->
        val url = HttpUrl.Builder().scheme("https").host(key.substringAfter('|').substringBefore('|')).build()
        (value as? String)?.let { Cookie.parse(url, it) }
    }

    override fun saveAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        for (cookie in cookies) editor.putString(key(cookie), cookie.toString())
        editor.apply()
    }

    override fun removeAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        for (cookie in cookies) editor.remove(key(cookie))
        editor.apply()
    }

    companion object {
        /** A cookie's identity: name, domain, path and its secure and host-only flags. */
        internal fun key(cookie: Cookie) =
            "${cookie.name}|${cookie.domain}|${cookie.path}|${cookie.secure}|${cookie.hostOnly}"
    }
}
