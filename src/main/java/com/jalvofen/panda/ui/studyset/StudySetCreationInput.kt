/*
 * Carries the name, purposes, entrance and resources of a study set creation request, with its
 * Gson JSON keys fixed by annotation.
 */
package com.jalvofen.panda.ui.studyset

import com.google.gson.annotations.SerializedName

data class StudySetCreationInput(
  @SerializedName("name") val name: String,
  @SerializedName("purposes") val purposes: List<String>,
  @SerializedName("entrance") val entrance: String,
  @SerializedName("resources") val resources: List<StudySetCreationResource>,
)
