/*
 * Maps the stream's renderType string to a value. fromValue ignores case, so ONLY_ANSWER matches,
 * and it returns null for null or unknown strings.
 */
package com.jalvofen.panda.ui.detail

import androidx.annotation.Keep

/**
 * V2 流式解答的渲染类型（流里的 renderType）：只给答案，或步骤加答案。
 */
@Keep
enum class RenderTypeV2(val value: String) {
    ONLY_ANSWER("only_answer"),
    STEP_AND_ANSWER("step_and_answer");

    companion object {
        fun fromValue(value: String?): RenderTypeV2? = entries.find { it.value.equals(value, ignoreCase = true) }
    }
}
