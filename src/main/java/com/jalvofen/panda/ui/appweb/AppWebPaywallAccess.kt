package com.jalvofen.panda.ui.appweb

/** Outcome of the membership check before the paywall opens. */
enum class AppWebPaywallAccess { MEMBER, OPEN, RETRY, BOUND_TO_OTHER_ACCOUNT }
