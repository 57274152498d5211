/*
 * Serializable numbered explanation with optional answers and a mutable, nullable list of
 * ArtMisExplanations.
 */
package com.jalvofen.panda.data.model.bean

import java.io.Serializable

data class ArtMoreExplanations(
      val number: String,
      val answer: List<String>?,
      val explanation: String,
      var misexplanations: List<ArtMisExplanations>?,
): Serializable
