package com.jalvofen.panda.ui.studyset

import com.google.gson.annotations.SerializedName

/** A study set creation request together with the time it was started. */
data class StudySetCreationAttempt(
  @SerializedName("input") val input: StudySetCreationInput,
  @SerializedName("startedAt") val startedAt: Long,
)
