/*
 * Lists the four coin popup variants, each paired with a fixed integer value.
 */
package com.jalvofen.panda.ui.dialog

enum class CoinsPopupType(val value: Int) {
    COINS_GUIDE(0),
    REWARDED_GUIDE(1),
    LOGIN_TASK(2),
    REWARDED_TASK(3),
}
