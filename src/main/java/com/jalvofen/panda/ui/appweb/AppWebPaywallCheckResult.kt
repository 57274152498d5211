/*
 * Pairs a paywall access decision with the bound account's masked email, when known.
 */
package com.jalvofen.panda.ui.appweb

internal data class AppWebPaywallCheckResult(
    val access: AppWebPaywallAccess,
    val boundAccountEmailMasked: String? = null
)
