@file:JvmName("ExternalLinkHandlerKt")

package io.cloudx.sdk.internal.renderer

import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent

/**
 * Opens a URL using Chrome Custom Tabs.
 * Returns true if the link was successfully opened and false otherwise.
 */
internal fun Context.openExternalLink(uri: String): Boolean {
    // Any exception is swallowed and turned into false, including a missing activity to handle the
    // URL.
    return try {
        val customTabsIntent = CustomTabsIntent.Builder()
            .setUrlBarHidingEnabled(true)
            .build()
        // Uri.parse does not validate, so a malformed uri only fails here at launch.
        customTabsIntent.launchUrl(this, Uri.parse(uri))
        true
    } catch (e: Exception) {
        false
    }
}
