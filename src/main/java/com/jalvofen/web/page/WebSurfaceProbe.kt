/*
 * Decides whether a view currently shows a blank background. It copies the view's on-screen region
 * from its activity window into a 48x48 bitmap with PixelCopy, then tests whether nearly all
 * pixels share one near-white or near-black colour. The callback receives the result on the main
 * looper: true or false, or null when the view cannot be sampled or the copy fails.
 */
package com.jalvofen.web.page

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.View
import kotlin.math.abs

internal object WebSurfaceProbe {
    fun sample(
        view: View,
        result: (Boolean?) -> Unit,
    ) {
        val activity = view.context.findActivity()
        // A view with no activity, a finishing activity, no window or a zero size cannot be
        // copied, so null is reported at once.
        if (activity == null || activity.isFinishing || !view.isAttachedToWindow ||
            view.width <= 0 || view.height <= 0
        ) {
            result(null)
            return
        }
        val origin = IntArray(2)
        view.getLocationInWindow(origin)
        // The view area is scaled down into a small 48x48 sample
        val buffer = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)
        try {
            PixelCopy.request(
                activity.window,
                Rect(origin[0], origin[1], origin[0] + view.width, origin[1] + view.height),
                buffer,
                { copyResult ->
                    val uniform =
                        if (copyResult == PixelCopy.SUCCESS) {
                            val pixels = IntArray(48 * 48)
                            buffer.getPixels(pixels, 0, 48, 0, 0, 48, 48)
                            uniformBackground(pixels)
                        } else {
                            null
                        }
                    // The bitmap is recycled only after its pixels have been read, whether the
                    // copy succeeded or failed.
                    buffer.recycle()
                    result(uniform)
                },
                Handler(Looper.getMainLooper()),
            )
        } catch (_: IllegalArgumentException) {
            buffer.recycle()
            result(null)
        }
    }

    internal fun uniformBackground(pixels: IntArray): Boolean {
        // An empty array counts as not blank.
        if (pixels.isEmpty()) return false
        // Alpha is ignored, and the first pixel sets the reference colour.
        val base = pixels[0]
        val baseRed = base shr 16 and 0xFF
        val baseGreen = base shr 8 and 0xFF
        val baseBlue = base and 0xFF
        // Only a near-white or near-black base colour counts as a blank background
        if (minOf(baseRed, baseGreen, baseBlue) < 240 &&
            maxOf(baseRed, baseGreen, baseBlue) > 40
        ) {
            // This is reached when some channel is below 240 and some channel is above 40, for
            // example a base of 200,200,200. Bases of 250,250,250 or 10,10,10 pass on.
            return false
        }
        val matching =
            pixels.count { pixel ->
                val red = pixel shr 16 and 0xFF
                val green = pixel shr 8 and 0xFF
                val blue = pixel and 0xFF
                abs(red - baseRed) <= 4 &&
                    abs(green - baseGreen) <= 4 &&
                    abs(blue - baseBlue) <= 4
            }
        // Each channel must be within 4 of the base. Of 48x48 = 2304 pixels, at least 2293 must
        // match, so at most 11 may differ.
        return matching.toDouble() / pixels.size >= 0.995
    }

    private fun Context.findActivity(): Activity? {
        var value = this
        // This unwraps ContextWrapper layers until an Activity is found. The self-reference check
        // stops a wrapper whose base is itself from looping forever.
        while (value is ContextWrapper) {
            if (value is Activity) return value
            val base = value.baseContext
            if (base === value) break
            value = base
        }
        return value as? Activity
    }
}
