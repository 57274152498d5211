package com.jalvofen.panda.app.ad

/**
 * The page family an ad manager serves (passed as the helpers' activityName / adLocal).
 */
enum class AdLocal {
    AppOpen,
    Solve,
    History,
    FollowUp,
}
