/*
 * Serializable option with a nullable label and nullable text.
 */
package com.jalvofen.panda.data.model.bean

import java.io.Serializable

data class ArtMoreOptions(
      val label: String?,
      val text: String?,
):Serializable
