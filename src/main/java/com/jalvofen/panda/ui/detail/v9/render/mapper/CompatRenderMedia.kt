/*
 * Holds the media fields for compat rendering, with images already serialized as a JSON string.
 */
package com.jalvofen.panda.ui.detail.v9.render.mapper

data class CompatRenderMedia(
    val displayModules: List<String>,
    val htmlVideoStatus: String,
    val htmlVideoCoverUrl: String,
    val htmlImagesJson: String
)
