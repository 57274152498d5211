/*
 * Turns a picker result into distinct content URIs, or null when the result is not RESULT_OK.
 */
package com.jalvofen.panda.ui.examprep

import android.app.Activity
import android.content.Intent
import android.net.Uri

fun parseExamPrepPickerResult(resultCode: Int, data: Intent?): Array<Uri>? {
    if (resultCode != Activity.RESULT_OK) return null
    val intent = requireNotNull(data)
    // Multi-select results must hold 1 to 30 clip items; any broken rule throws
    // IllegalArgumentException.
    val items = intent.clipData?.let { clip ->
        require(clip.itemCount in 1..30)
        List(clip.itemCount) { requireNotNull(clip.getItemAt(it).uri) }
    } ?: listOf(requireNotNull(intent.data))
    require(items.all { it.scheme == "content" })
    return items.distinct().toTypedArray()
}
