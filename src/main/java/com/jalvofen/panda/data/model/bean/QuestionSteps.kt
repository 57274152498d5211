package com.jalvofen.panda.data.model.bean

import java.io.Serializable

/**
 * 题目解题步骤
 */
data class QuestionSteps(
    val questionStepTitle: String,
    val questionStepBody: String
) : Serializable
