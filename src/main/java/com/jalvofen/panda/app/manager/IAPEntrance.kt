/*
 * Maps each purchase entry point to its string tag; fromString returns the constant whose tag
 * matches exactly, or null.
 */
package com.jalvofen.panda.app.manager

/**
 * 购买
 * entrance
 */
enum class IAPEntrance(val entrance: String) {
    ME("me"),
    HOME("home"),
    STEP("step"),
    INSUFFICIENT("insufficient"),
    WELCOMEPACK("welcomepack"),
    PUSH("push"),
    RETAIN("retain"),
    PROMO("promo");

    companion object {
        fun fromString(value: String): IAPEntrance? {
            return IAPEntrance.entries.find { it.entrance == value }
        }
    }
}
