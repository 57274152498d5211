// Stand-in for PersistentCookieJar's (com.franmontiel.persistentcookiejar) CookieCache.
package com.franmontiel.persistentcookiejar.cache

import okhttp3.Cookie

interface CookieCache : Iterable<Cookie> {
    /** Adds the cookies, each replacing a cached one with the same name, domain, path, secure and host-only flags. */
    fun addAll(cookies: Collection<Cookie>)

    fun removeAll(cookies: Collection<Cookie>)
}
