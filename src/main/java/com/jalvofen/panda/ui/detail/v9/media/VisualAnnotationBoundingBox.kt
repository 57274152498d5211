/*
 * Rectangle bounded by minimum and maximum x and y coordinates.
 */
package com.jalvofen.panda.ui.detail.v9.media

data class VisualAnnotationBoundingBox(
    val xMin: Float,
    val yMin: Float,
    val xMax: Float,
    val yMax: Float
)
