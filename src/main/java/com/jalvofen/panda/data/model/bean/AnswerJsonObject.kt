/*
 * Serializable answer made of a list of Questions, a final answer and other text.
 */
package com.jalvofen.panda.data.model.bean

import java.io.Serializable

data class AnswerJsonObject(val questions: List<Questions>?, val finalAnswer:String?, val other:String?):
    Serializable {
}
