/*
 * Tells the screen how to resume after the paywall: reload a URL, or notify the tutor.
 */
package com.jalvofen.panda.ui.appweb

internal sealed class AppWebPaywallResume {
    data class Reload(val url: String) : AppWebPaywallResume()
    data class NotifyTutor(val requestId: String, val source: String) : AppWebPaywallResume()
}
