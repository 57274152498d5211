// Stand-in for PersistentCookieJar's (com.franmontiel.persistentcookiejar) CookiePersistor.
package com.franmontiel.persistentcookiejar.persistence

import okhttp3.Cookie

/**
 * Lacks the library's clear method.
 */
interface CookiePersistor {
    fun loadAll(): List<Cookie>

    fun saveAll(cookies: Collection<Cookie>)

    fun removeAll(cookies: Collection<Cookie>)
}
