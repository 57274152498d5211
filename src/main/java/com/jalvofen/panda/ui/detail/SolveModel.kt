package com.jalvofen.panda.ui.detail

import androidx.annotation.Keep

/**
 * 解题请求的用户模式（solveModel）。
 */
@Keep
enum class SolveModel(val type: String) {
    AD("ad"),
    UNLIMITED("unlimited"),
    COINS("coins")
}
