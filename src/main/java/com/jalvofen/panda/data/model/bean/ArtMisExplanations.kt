/*
 * Serializable numbered entry that pairs optional answers with a misexplanation text.
 */
package com.jalvofen.panda.data.model.bean

import java.io.Serializable

data class ArtMisExplanations(
      val number: String,
      val answer: List<String>?,
      val misexplanation: String,
): Serializable
