package com.jalvofen.panda.ui.welcome

/**
 * Who the guide page is for; [value] follows the stored KEY_USER_ROLE numbering (1 = student).
 */
enum class UserIdentityType(val value: Int) {
    STUDENT(1),
}
