/*
 * Gallery component whose type defaults to image_gallery; config and data are untyped maps, so
 * readers must cast their values.
 */
package com.jalvofen.panda.ui.detail.v9

import androidx.annotation.Keep

@Keep
data class V9ImageGallery(
    val componentId: String?,
    val componentType: String = "image_gallery",
    val sortId: String? = null,
    val config: kotlin.collections.Map<String, Any>? = null,
    val data: kotlin.collections.Map<String, Any>? = null
)
