/*
 * Kinds of content block on the V2 answer page, as plain constants without wire strings.
 */
package com.jalvofen.panda.ui.detail

import androidx.annotation.Keep

/**
 * V2 解答页中一块内容的分类。
 */
@Keep
enum class SectionTypeV2 {
    QUESTION,
    STEP_TITLE,
    STEP_BODY,
    FINAL_ANSWER,
    GRAPH
}
