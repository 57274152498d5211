/*
 * Holds one streamed solution step: its growing text, its section type, a random id and two flags.
 * shouldAppendContent rejects chunks until one containing a newline arrives; from then on, that
 * item accepts every non-null chunk. A null chunk is always rejected and leaves the flag
 * unchanged.
 */
package com.jalvofen.panda.ui.detail

import androidx.annotation.Keep
import java.util.UUID

@Keep
@Suppress("unused")
data class StepItemV2(
    val content: StringBuilder = StringBuilder(), // 固定内容
    val sectionType: SectionTypeV2, // 固定分类
    val id: String = UUID.randomUUID().toString(), // 固定id
    var hasReceivedNewline: Boolean = false,
    var haveLineBreak: Boolean = false
) {
    // 判断是否应追加内容：收到换行符之前的内容会被过滤
    fun shouldAppendContent(content: String?): Boolean {
        if (content == null) return false

        // 如果收到换行符，标记为true
        if (content.contains("\n")) {
            hasReceivedNewline = true
            return true
        }
        if (hasReceivedNewline) {
            return true
        }
        // 如果还没收到换行符，过滤掉
        return false
    }
}
