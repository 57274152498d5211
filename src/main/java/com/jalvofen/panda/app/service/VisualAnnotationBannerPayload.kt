/*
 * Immutable value bundling two ids, an image path, annotations as JSON text and an initial
 * annotation id.
 */
package com.jalvofen.panda.app.service

data class VisualAnnotationBannerPayload(
    val questionId: String,
    val answerId: String,
    val imagePath: String,
    val annotationsJson: String,
    val initialAnnotationId: String,
)
