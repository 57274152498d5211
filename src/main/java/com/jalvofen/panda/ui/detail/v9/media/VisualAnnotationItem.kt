/*
 * Annotation with an id, a bounding box, reference text and the index of its image.
 */
package com.jalvofen.panda.ui.detail.v9.media

data class VisualAnnotationItem(
    val id: String,
    val boundingBox: VisualAnnotationBoundingBox,
    val referenceText: String,
    val imageIndex: Int
)
