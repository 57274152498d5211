/*
 * Wraps single-select answer content with its component type, id and sort key.
 */
package com.jalvofen.panda.data.model.bean

import java.io.Serializable

data class ArtQuestionSingleInfo(
    val componentType: String,
    val componentId: String,
    val sortId : String,
    val data: ArtSingleSelectAnswerInfo
) : Serializable
