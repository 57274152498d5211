/*
 * Maps the integer status codes of a solved problem to enum constants and to localized display
 * strings. Each constant carries its code in value.
 */
package com.jalvofen.panda.app.service

import android.content.Context
import androidx.annotation.Keep
import com.jalvofen.panda.R

@Keep
enum class SolvedProblemStatus(val value: Int) {
    SUCCESS(0),          // 成功，可以跳转到解题详情页
    ANALYZING(1),        // 解题中
    RECOGNIZE_FAIL(2),   // 识别图片失败
    FAIL(3),             // 处理失败
    REFUND(4);           // 退款

    companion object {
        /**
         * Returns null when no constant has the given code. For example, fromValue(7) finds no
         * match and gives null.
         */
        @JvmStatic
        fun fromValue(value: Int): SolvedProblemStatus? {
            return values().find { it.value == value }
        }
    }

    fun toStatusString(context: Context): String {
        // The when is exhaustive without an else branch, so a new constant will not compile until
        // it gets a string resource here.
        return when (this) {
            SUCCESS -> context.getString(R.string.status_success)
            ANALYZING -> context.getString(R.string.status_analyzing)
            RECOGNIZE_FAIL -> context.getString(R.string.status_recognize_fail)
            FAIL -> context.getString(R.string.status_fail)
            REFUND -> context.getString(R.string.status_refund)
        }
    }
}
