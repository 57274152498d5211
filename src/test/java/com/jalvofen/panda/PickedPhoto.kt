package com.jalvofen.panda

import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.FileProvider
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * FileProvider keeps its roots in a static cache, which would still name an earlier test's cache
 * directory: cleared before a test hands out or reads an .epfiles URI.
 */
fun resetFileProviderRoots() {
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
}

/** A small PNG named [name] in the app's cache, shared through the .epfiles provider as a picked photo is. */
fun pickedPhoto(name: String = "notes.png"): Uri {
    val app = RuntimeEnvironment.getApplication()
    val file = File(app.cacheDir, name)
    val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(0xff336699.toInt()) }
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    resetFileProviderRoots()
    return FileProvider.getUriForFile(app, "${app.packageName}.epfiles", file)
}
