package io.cloudx.sdk.internal.appinfo

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import androidx.core.content.pm.PackageInfoCompat
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.buildinfo.BuildInfoProvider
import io.cloudx.sdk.internal.testing.CXDebugConfig
import io.cloudx.sdk.internal.util.ContextSingleton
import io.cloudx.sdk.internal.util.withIOContext
import java.util.concurrent.CancellationException

internal class AppInfoProvider(
    private val appContext: Context,
    private val buildInfo: BuildInfoProvider
) {

    private val logger = CXLogger.forComponent("AppInfoProvider")

    @Volatile
    private var cachedAppInfo: AppInfo? = null

    /**
     * The API 33 overload is only reached behind the isAtLeastTiramisu check.
     */
    @SuppressLint("NewApi")
    private fun getPackageInfo(appCxt: Context): PackageInfo =
        if (buildInfo.isAtLeastTiramisu()) {
            appCxt.packageManager.getPackageInfo(
                appCxt.packageName,
                PackageManager.PackageInfoFlags.of(0)
            )
        } else {
            @Suppress("DEPRECATION")
            appCxt.packageManager.getPackageInfo(appCxt.packageName, 0)
        }

    /**
     * Retrieves application information caching it locally.
     *
     * @return An instance of [AppInfo] containing the application's package name, version name, and version code.
     */
    suspend fun getAppInfo(): AppInfo {
        val info = cachedAppInfo ?: withIOContext {
            val packageInfo = try {
                getPackageInfo(appContext)
            } catch (coroutineException: CancellationException) {
                throw coroutineException
            } catch (ex: Exception) {
                logger.w("Failed to retrieve app info", ex)
                // A failed lookup gives empty strings for all three fields. That empty result is
                // cached, so it is not retried.
                null
            }

            val packageName = packageInfo?.packageName ?: ""
            val versionName = packageInfo?.versionName ?: ""
            // Stored as a decimal string, for example 42 becomes "42".
            val versionCode = packageInfo?.let { PackageInfoCompat.getLongVersionCode(it).toString() } ?: ""
            AppInfo(packageName, versionName, versionCode)
        }.also {
            // Only the real package name is cached. The override is applied on each call, so
            // changing it takes effect without clearing the cache.
            cachedAppInfo = it
        }

        // Apply debug override of the package name, if any
        val effectivePackageName = effectivePackageName(info.packageName)
        // Returns the cached instance unchanged when no override applies.
        return if (effectivePackageName != info.packageName) info.copy(packageName = effectivePackageName) else info
    }

    /**
     * Returns the real package name before any debug overrides,
     * falling back to the context's package name when nothing non-blank is cached.
     */
    internal fun realPackageName(): String {
        // Reads only the cache. Before the first getAppInfo, or after a failed lookup, this falls
        // back to the context's package name.
        val c = cachedAppInfo?.packageName
        return if (c.isNullOrBlank()) appContext.packageName else c
    }

    /**
     * Applies the [CXDebugConfig.packageNameOverride] when it is set and not blank.
     */
    internal fun effectivePackageName(realPackageName: String = realPackageName()): String {
        // Blank input is replaced by the context's package name. A blank override is ignored.
        val safe = realPackageName.ifBlank { null } ?: appContext.packageName
        return CXDebugConfig.packageNameOverride
            ?.takeIf { it.isNotBlank() }
            ?: safe
    }

    companion object {
        /**
         * Provides singleton instances scoped by Android context.
         */
        private val singleton = ContextSingleton<AppInfoProvider> {
            AppInfoProvider(
                appContext = it,
                buildInfo = BuildInfoProvider()
            )
        }

        fun instance(context: Context): AppInfoProvider = singleton.get(context)
    }

}
