/*
 * Single-select content, with options, a required explanation text and misexplanations.
 */
package com.jalvofen.panda.data.model.bean

import java.io.Serializable

data class ArtSingleSelectAnswerInfo(
    val options: List<ArtSingleOptions>?,
    val explanation : String,
    val misexplanations: List<ArtMisExplanations>?
) : Serializable
