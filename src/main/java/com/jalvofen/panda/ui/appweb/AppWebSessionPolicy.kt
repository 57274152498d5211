/*
 * Derives a per-account WebView profile name from a SHA-256 hash of the uid, decides when shared
 * data belongs to another account, and lists leftover profiles to remove.
 */
package com.jalvofen.panda.ui.appweb

import java.security.MessageDigest

internal object AppWebSessionPolicy {
    const val PROFILE_PREFIX = "app_web_"

    /**
     * Keeps the first 16 hex characters, which are the first 8 digest bytes.
     */
    fun accountKey(uid: String) = MessageDigest.getInstance("SHA-256")
        .digest(uid.toByteArray())
        .joinToString("") { byte -> "%02x".format(byte) }
        .take(16)

    fun profileName(uid: String) = "$PROFILE_PREFIX${accountKey(uid)}"

    fun shouldWipeSharedProfile(dataOwnerKey: String?, currentKey: String) =
        dataOwnerKey.isNullOrBlank() || dataOwnerKey != currentKey

    fun staleProfiles(allProfileNames: Collection<String>, currentUid: String?): List<String> {
        // A null or blank uid leaves current null, so every profile with the prefix counts as
        // stale.
        val current = currentUid?.takeIf(String::isNotBlank)?.let(::profileName)
        return allProfileNames.filter { it.startsWith(PROFILE_PREFIX) && it != current }
    }
}
