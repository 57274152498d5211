/*
 * Sections a V2 stream line can belong to, each tied to its lowercase string.
 */
package com.jalvofen.panda.ui.detail

import androidx.annotation.Keep

/**
 * V2 流中一行所属的段落（contentSection）。
 */
@Keep
enum class ContentSectionType(val value: String) {
    QUESTION("question"),
    QUESTION_STEP_BODY("question_step_body"),
    FINAL_ANSWER("final_answer")
}
