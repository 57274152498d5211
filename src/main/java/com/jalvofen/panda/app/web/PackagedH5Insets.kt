/*
 * Pads a WebView's parent container away from the navigation bars, display cutout and keyboard,
 * and reports the top safe area to the page in CSS pixels. attach installs an insets listener that
 * sets side and bottom padding and calls onTopChanged only when the top value differs from the
 * last one recorded. pageUrl appends that top value as a safeAreaTop query parameter and records
 * it, so the listener does not report the same value again. dispose removes the listener and
 * restores the original padding.
 */
package com.jalvofen.panda.app.web

import android.net.Uri
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.jalvofen.panda.app.util.NotchModeUtil
import kotlin.math.ceil

// Converts physical pixels to CSS pixels; an invalid density counts as 1.
internal fun packagedH5TopInsetCssPixels(pixels: Int, density: Float): Int {
    val normalizedDensity = density.takeIf { it.isFinite() && it > 0 } ?: 1f
    // Rounds up, so 76 px at density 2.5 gives 30.4, then 31; negative pixels become 0.
    return ceil(pixels.coerceAtLeast(0).toDouble() / normalizedDensity).toInt()
}

internal class PackagedH5Insets(private val web: WebView, private val onTopChanged: (Int) -> Unit) {
    /**
     * The WebView must already have a parent, and base padding is read once here so each insets
     * pass and dispose starts from it instead of adding up.
     */
    private val container = checkNotNull(web.parent as? View) { "包内 WebView 必须先加入容器" }
    private val paddingLeft = container.paddingLeft
    private val paddingRight = container.paddingRight
    private val paddingBottom = container.paddingBottom
    private var lastTopInset: Int? = null
    private var lastInsets: WindowInsetsCompat? = null

    fun attach() {
        ViewCompat.setOnApplyWindowInsetsListener(container) { _, insets ->
            lastInsets = insets
            val bars = insets.getInsets(
                WindowInsetsCompat.Type.navigationBars() or
                    WindowInsetsCompat.Type.displayCutout() or
                    WindowInsetsCompat.Type.ime()
            )
            // Top padding is left as is because the top inset goes to the page instead.
            container.setPadding(paddingLeft + bars.left, container.paddingTop, paddingRight + bars.right, paddingBottom + bars.bottom)
            val top = topInset()
            if (lastTopInset != top) {
                lastTopInset = top
                onTopChanged(top)
            }
            // Consumes the padded sides and bottom so child views do not apply them again.
            insets.inset(bars.left, 0, bars.right, bars.bottom)
        }
        ViewCompat.requestApplyInsets(container)
    }

    fun dispose() {
        ViewCompat.setOnApplyWindowInsetsListener(container, null)
        container.setPadding(paddingLeft, container.paddingTop, paddingRight, paddingBottom)
    }

    fun pageUrl(url: String): String {
        val top = topInset()
        lastTopInset = top
        return Uri.parse(url).buildUpon().appendQueryParameter("safeAreaTop", top.toString()).build().toString()
    }

    fun topInset(): Int {
        // Falls back from the listener's insets to root insets, then to window metrics on API 30+,
        // else the status bar height.
        val insets = lastInsets ?: ViewCompat.getRootWindowInsets(container) ?: if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val metrics = web.context.getSystemService(WindowManager::class.java).currentWindowMetrics
            WindowInsetsCompat.toWindowInsetsCompat(metrics.windowInsets)
        } else {
            null
        }
        val bars = insets?.getInsets(
            WindowInsetsCompat.Type.statusBars() or
                WindowInsetsCompat.Type.displayCutout()
        )
        val top = bars?.top ?: NotchModeUtil.getStatusBarHeight(web.context)
        return packagedH5TopInsetCssPixels(top, web.resources.displayMetrics.density)
    }
}
