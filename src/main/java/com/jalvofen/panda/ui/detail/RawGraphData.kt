package com.jalvofen.panda.ui.detail

import androidx.annotation.Keep

/**
 * Graph block of the V9 stream (`<graph>{…}</graph>`) as it arrives: the JSON fields of
 * [GraphData], read leniently. coordSystem is kept as parsed JSON so it goes back to the page
 * unchanged when the graph is re-serialized.
 */
@Keep
data class RawGraphData(
    val id: String? = null,
    val axisType: Int? = null,
    val coordSystem: Any? = null,
    val commands: List<String> = emptyList(),
    val latex_expressions: List<String>? = null,
    val width: Int? = null,
    val height: Int? = null,
    val style: String? = null,
    val language: String? = null,
    val isFullScreen: Boolean? = null,
)
