package com.jalvofen.panda.ui.studyset

/** A study set creation failure with its reason and whether the request was not sent. */
class StudySetCreationError(
  val reason: String,
  val notSent: Boolean = false,
) : Exception(reason)
