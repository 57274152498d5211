/*
 * A question's text with its optional steps and its list of answers, Java-serializable as a whole.
 */
package com.jalvofen.panda.data.model.bean

import java.io.Serializable

data class Questions(
    val question: String,
    val questionSteps: List<QuestionSteps>?,
    val questionAnswer: List<String>
) : Serializable
