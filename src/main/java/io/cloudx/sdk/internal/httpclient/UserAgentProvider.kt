/*
 * Supplies a user-agent string, taken from the WebView default and computed lazily on the first
 * read of userAgent. Instances are obtained through instance(context), which delegates to a
 * ContextSingleton. When the WebView lookup throws, a Chrome-style string is built from
 * DeviceInfoProvider data instead.
 */
package io.cloudx.sdk.internal.httpclient

import android.content.Context
import android.webkit.WebSettings

import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.deviceinfo.DeviceInfoProvider
import io.cloudx.sdk.internal.util.ContextSingleton

internal class UserAgentProvider(
    private val appContext: Context,
    private val deviceInfoProvider: DeviceInfoProvider,
) {
    private val logger = CXLogger.forComponent("UserAgentProvider")

    /**
     * Resolved once on first access, so later reads reuse the string without calling WebView
     * again.
     */
    val userAgent: String by lazy {
        resolveUserAgent()
    }

    companion object {
        private val singleton = ContextSingleton<UserAgentProvider> {
            create(it)
        }

        fun instance(context: Context): UserAgentProvider = singleton.get(context)

        private fun create(context: Context) =
            UserAgentProvider(
                appContext = context,
                deviceInfoProvider = DeviceInfoProvider.instance(context),
            )
    }

    private fun resolveUserAgent(): String {
        return try {
            WebSettings.getDefaultUserAgent(appContext)
        } catch (e: Exception) {
            logger.w("Failed to get WebView user agent, using fallback", e)
            buildUserAgent()
        }
    }

    private fun buildUserAgent(): String {
        val deviceInfo = deviceInfoProvider.deviceInfo
        // Blank device fields are replaced, so a blank version and model give "Android 10;
        // Android".
        val osVersion = deviceInfo.osVersion.ifBlank { "10" }
        val model = deviceInfo.model.ifBlank { "Android" }
        val mobileToken = if (deviceInfo.isTablet) "" else "Mobile "
        return "Mozilla/5.0 (Linux; Android $osVersion; $model) " +
            "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 " +
            "${mobileToken}Safari/537.36"
    }
}
