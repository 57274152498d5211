package com.jalvofen.web.enhance.business

/**
 * Request tag naming the account a call is made for; [current] tells whether that account's
 * session is still the active one.
 */
class BusinessHttpIdentity(
    val uid: String,
    val current: () -> Boolean,
)
