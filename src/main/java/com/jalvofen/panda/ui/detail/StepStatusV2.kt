/*
 * Lists the three progress states of a solution step.
 */
package com.jalvofen.panda.ui.detail

import androidx.annotation.Keep

@Keep
@Suppress("unused")
enum class StepStatusV2 {           // 解题步骤状态
    PENDING,
    UPDATING,
    COMPLETED
}
