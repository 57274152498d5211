/*
 * Works out the device's screen size in pixels and dp plus its density, then caches the result for
 * the life of the provider. queryScreenInfo picks one of two sources based on BuildInfoProvider's
 * API-level check. On Android 11 (API 30) and above it uses the maximum window bounds; below that
 * it uses the default display's real metrics. Both paths convert pixels to dp with the same
 * density they report, so the dp and density fields always agree.
 */
package io.cloudx.sdk.internal.screen

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import io.cloudx.sdk.internal.buildinfo.BuildInfoProvider
import io.cloudx.sdk.internal.util.ContextSingleton
import io.cloudx.sdk.internal.util.pxToDp

/**
 * Captures the real screen resolution, density etc. There are two modes:
 * - before Android 11 - use the default display's real metrics;
 * - Android 11 and above - use the maximum window size;
 */
internal class ScreenInfoProvider(
    private val context: Context,
    private val buildInfo: BuildInfoProvider
) {

    companion object {
        private val singleton = ContextSingleton {
            ScreenInfoProvider(
                context = it,
                BuildInfoProvider()
            )
        }

        fun instance(context: Context) = singleton.get(context)
    }

    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads of screenInfo run
     * queryScreenInfo only once.
     */
    private val screenInfoLazy = lazy {
        queryScreenInfo()
    }

    /**
     * The lint check cannot see that the isAtLeastR branch guards the API 30-only call below.
     */
    @SuppressLint("NewApi")
    private fun queryScreenInfo(): ScreenInfo {
        // The !! throws NullPointerException on the first screenInfo read if no WindowManager
        // service is returned.
        val wm = ContextCompat.getSystemService(context, WindowManager::class.java)!!

        return if (buildInfo.isAtLeastR()) {
            maximumWindowScreenInfo(wm, context)
        } else {
            legacyScreenInfo(wm)
        }
    }

    private fun legacyScreenInfo(windowManager: WindowManager): ScreenInfo {
        val metrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        if (null != windowManager.defaultDisplay) {
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getRealMetrics(metrics)
        } else {
            // If there is no default display, this copies the context's resource metrics instead
            // of real metrics.
            metrics.setTo(context.resources.displayMetrics)
        }
        return ScreenInfo(
            widthPx = metrics.widthPixels,
            heightPx = metrics.heightPixels,
            widthDp = pxToDp(metrics.widthPixels, metrics.density),
            heightDp = pxToDp(metrics.heightPixels, metrics.density),
            densityDpi = metrics.densityDpi,
            density = metrics.density,
        )
    }

    @RequiresApi(Build.VERSION_CODES.R)
    private fun maximumWindowScreenInfo(windowManager: WindowManager, context: Context): ScreenInfo {
        val metrics = windowManager.maximumWindowMetrics
        val rect = metrics.bounds
        // Bounds come from the window metrics, but density comes from resources, which is the
        // value used for the dp conversion.
        val densityDpi = context.resources.displayMetrics.densityDpi
        val density = context.resources.displayMetrics.density
        return ScreenInfo(
            widthPx = rect.width(),
            heightPx = rect.height(),
            widthDp = pxToDp(rect.width(), density),
            heightDp = pxToDp(rect.height(), density),
            densityDpi = densityDpi,
            density = density,
        )
    }

    val screenInfo: ScreenInfo
        get() = screenInfoLazy.value

}
