/*
 * One sub-question of a multi-question item, holding its type, number, options and answer list.
 */
package com.jalvofen.panda.data.model.bean

import java.io.Serializable

data class ArtMoreSelectQuestions(
    val question_type: String, // 子题类型
    val number: String, // 子题编号
    val options: List<ArtMoreOptions>?, // 子题选项
    val answer : List<String>?,
) : Serializable
