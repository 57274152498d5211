/*
 * Records which optional WebView features are available. satisfies passes only if every required
 * flag is backed by its capability, with secureBridge checked against originScopedMessages.
 */
package com.jalvofen.web.engine

data class WebEngineCapabilities(
    val documentStartScript: Boolean = false,
    val originScopedMessages: Boolean = false,
    val accountIsolation: Boolean = false,
) {
    fun satisfies(requirements: WebEngineRequirements): Boolean =
        (!requirements.documentStartScript || documentStartScript) &&
            (!requirements.secureBridge || originScopedMessages) &&
            (!requirements.accountIsolation || accountIsolation)
}
