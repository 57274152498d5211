/*
 * One labeled option of a single-select question, with every field a nullable string.
 */
package com.jalvofen.panda.data.model.bean

import java.io.Serializable

data class ArtSingleOptions(
    val label: String?,
    val isCorrect: String?,
    val text: String?
) : Serializable
