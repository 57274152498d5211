package com.jalvofen.panda.ui.welcome

/**
 * Grades offered by the guide page; [value] is what is stored under KEY_USER_GRADE (the same
 * numbers the new onboarding stores: 1 primary … 4 university, 5 not in school).
 */
enum class UserGuideType(val value: Int) {
    PRIMARY(1),
    MIDDLE(2),
    HIGH(3),
    UNIVERSITY(4),
    NOT_SCHOOL(5),
}
