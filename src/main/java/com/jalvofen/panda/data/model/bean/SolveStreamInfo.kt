/*
 * Pairs an integer answer status with an optional answer object, Java-serializable as a whole.
 */
package com.jalvofen.panda.data.model.bean

import java.io.Serializable

data class SolveStreamInfo(
    val answerStatus: Int, val answerJsonObject: AnswerJsonObject?
) : Serializable
