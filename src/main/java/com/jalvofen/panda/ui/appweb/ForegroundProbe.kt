/*
 * Exposes the fragment's isForeground check as a function, read fresh on each invoke.
 */
package com.jalvofen.panda.ui.appweb

internal class ForegroundProbe(private val fragment: AppWebFragment) : () -> Boolean {
    override fun invoke(): Boolean = fragment.isForeground()
}
