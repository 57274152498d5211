/*
 * Commands a V2 stream line can carry, each tied to its lowercase string.
 */
package com.jalvofen.panda.ui.detail

import androidx.annotation.Keep

/**
 * V2 流中一行的命令（command）。
 */
@Keep
enum class CommandType(val value: String) {
    DONE("done"),
    GRAPH("graph")
}
