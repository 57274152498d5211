// Stand-in for PersistentCookieJar's (com.franmontiel.persistentcookiejar) SetCookieCache: an in-memory cookie set.
package com.franmontiel.persistentcookiejar.cache

import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import okhttp3.Cookie

class SetCookieCache : CookieCache {
    private val cookies = LinkedHashMap<String, Cookie>()

    override fun addAll(cookies: Collection<Cookie>) {
        for (cookie in cookies) this.cookies[SharedPrefsCookiePersistor.key(cookie)] = cookie
    }

    override fun removeAll(cookies: Collection<Cookie>) {
        for (cookie in cookies) this.cookies.remove(SharedPrefsCookiePersistor.key(cookie))
    }

    /**
     * Iterates a copy, so removing through it never changes the cache, unlike the library's
     * iterator.
     */
    override fun iterator(): Iterator<Cookie> = cookies.values.toList().iterator()
}
