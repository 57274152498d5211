/*
 * Gives each refresh reason a fixed string value, and @Keep keeps the enum when code is shrunk.
 */
package com.jalvofen.panda.data.model.bean

import androidx.annotation.Keep

@Keep
enum class RefreshReason(val value: String) {
    CHEMISTRY_DRAWING("chemistryDrawing"),
    ANIMATED_ILLUSTRATION("animatedIllustration")
}
