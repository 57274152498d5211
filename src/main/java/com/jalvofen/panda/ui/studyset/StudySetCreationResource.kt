/*
 * Describes one study-set resource for Gson, mapping each property to a JSON key of the same name.
 */
package com.jalvofen.panda.ui.studyset

import com.google.gson.annotations.SerializedName

/**
 * pages and pageCount default to null, and Gson's default settings leave null fields out of the
 * JSON.
 */
data class StudySetCreationResource(
    @SerializedName("name") val name: String,
    @SerializedName("type") val type: String,
    @SerializedName("url") val url: String,
    @SerializedName("pages") val pages: List<Int>? = null,
    @SerializedName("pageCount") val pageCount: Int? = null,
)
