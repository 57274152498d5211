/*
 * Maps the integer codes 1 to 3 to question completion states.
 */
package com.jalvofen.panda.data.model.bean

import androidx.annotation.Keep

@Keep
enum class QuestionCompleteStatus(val code: Int) {
    COMPLETE(1),
    FUZZY(2),
    INCOMPLETE(3);

    companion object {
        /**
         * A null or unknown code, such as 4, gives null.
         */
        fun fromCode(code: Int?): QuestionCompleteStatus? = entries.find { it.code == code }
    }
}
