/*
 * Describes one photo by a random id and its paths, and displays the cropped path in preference to
 * the original.
 */
package com.jalvofen.panda.ui.multiphoto

import java.util.UUID

data class MultiPhotoItem(
    val id: String = UUID.randomUUID().toString(),
    val originalPath: String,
    val croppedPath: String? = null,
    val isFirstPhoto: Boolean = false,
) {
    fun getDisplayPath(): String {
        return croppedPath ?: originalPath
    }
}
