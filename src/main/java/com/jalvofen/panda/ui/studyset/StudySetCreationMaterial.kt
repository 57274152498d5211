package com.jalvofen.panda.ui.studyset

/** A material staged for study set creation. */
data class StudySetCreationMaterial(
  val handle: String,
  val name: String,
  val image: Boolean,
  val size: Long,
  val version: Int = 0,
  val mime: String = "",
)
