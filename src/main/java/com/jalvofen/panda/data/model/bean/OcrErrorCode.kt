/*
 * Maps numeric OCR error codes to named cases: fromCode(2003) gives FUZZY, while null or unlisted
 * codes give null.
 */
package com.jalvofen.panda.data.model.bean

import androidx.annotation.Keep

@Keep
enum class OcrErrorCode(
    val code: Int
) {
    FUZZY(2003),
    INCOMPLETE(2004);

    companion object {
        fun fromCode(code: Int?): OcrErrorCode? {
            return entries.firstOrNull { it.code == code }
        }
    }
}
