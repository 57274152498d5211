@file:JvmName("OnClickOnTouchCompatKt")

package io.cloudx.sdk.internal.renderer

import android.view.View

/**
 * Creates a touch listener that calls onClick on a completed press (down followed by up).
 */
internal fun createOnClickOnTouchCompatListener(
    onClick: () -> Unit
): View.OnTouchListener {
    // This keeps OnClickOnTouchCompat private while callers get a plain View.OnTouchListener.
    return OnClickOnTouchCompat(onClick)
}
