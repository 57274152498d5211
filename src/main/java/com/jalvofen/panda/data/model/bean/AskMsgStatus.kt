/*
 * Message states, each mapped to a fixed integer code, zero through four.
 */
package com.jalvofen.panda.data.model.bean

enum class AskMsgStatus(val status: Int) {
    Error(0),
    Pending(1),
    Done(2),
    Streaming(3),
    Interrupted(4)
}
