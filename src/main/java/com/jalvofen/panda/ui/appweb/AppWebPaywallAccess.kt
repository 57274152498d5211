package com.jalvofen.panda.ui.appweb

/**
 * What the web container does after the membership check before a paid feature: go on as a member,
 * open the paywall, tell the user the subscription belongs to another account, or ask to retry.
 */
internal enum class AppWebPaywallAccess {
    MEMBER,
    OPEN,
    BOUND_TO_OTHER_ACCOUNT,
    RETRY,
}
