/*
 * Reports which package installed the host app, asking the package manager once and caching the
 * answer, including a null result, in two volatile fields. getInstallerPackage returns the cached
 * value when the resolved flag is set and otherwise runs the lookup inside withIOContext. The
 * companion builds instances through ContextSingleton with a new BuildInfoProvider.
 */
package io.cloudx.sdk.internal.appinfo

import android.annotation.SuppressLint
import android.content.Context
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.buildinfo.BuildInfoProvider
import io.cloudx.sdk.internal.util.ContextSingleton
import io.cloudx.sdk.internal.util.withIOContext
import java.util.concurrent.CancellationException

internal class InstallSourceProvider(
    private val appContext: Context,
    private val buildInfo: BuildInfoProvider,
) {

    private val logger: CloudXLogger = CXLogger.forComponent("InstallSourceProvider")

    @Volatile
    private var installerPackageName: String? = null

    @Volatile
    private var installerResolved: Boolean = false

    suspend fun getInstallerPackage(): String? {
        if (installerResolved) {
            return installerPackageName
        }

        // A thrown Exception is logged and cached as null, so a failed lookup is not retried,
        // while cancellation is rethrown and nothing is cached.
        return withIOContext {
            installerPackageName = try {
                resolveInstallerPackage()
            } catch (exception: CancellationException) {
                throw exception
            } catch (throwable: Exception) {
                logger.w("Failed to resolve installer package", throwable)
                null
            }
            // Written after the value is stored, so a caller that sees the flag true also reads
            // the finished value.
            installerResolved = true
            installerPackageName
        }
    }

    /**
     * getInstallSourceInfo needs API 30, and the version check sits behind buildInfo, where lint
     * cannot see it.
     */
    @SuppressLint("NewApi")
    private fun resolveInstallerPackage(): String? {
        val packageManager = appContext.packageManager
        val packageName = appContext.packageName

        val installer = if (buildInfo.isAtLeastR()) {
            packageManager.getInstallSourceInfo(packageName).installingPackageName
        } else {
            @Suppress("DEPRECATION")
            packageManager.getInstallerPackageName(packageName)
        }

        // An empty or whitespace-only name such as " " is reported as null.
        return installer?.takeIf { it.isNotBlank() }
    }

    companion object {

        private val instanceHolder = ContextSingleton(::create)

        fun instance(context: Context): InstallSourceProvider {
            return instanceHolder.get(context)
        }

        private fun create(context: Context): InstallSourceProvider {
            return InstallSourceProvider(
                appContext = context,
                buildInfo = BuildInfoProvider(),
            )
        }
    }
}
