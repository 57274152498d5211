package com.jalvofen.panda.ui.appweb

import android.content.Intent
import android.webkit.MimeTypeMap
import android.webkit.WebChromeClient

import java.util.Locale

internal object AppWebFileChooser {
    fun intent(params: WebChromeClient.FileChooserParams): Intent {
        val acceptedTypes = mimeTypes(params.acceptTypes) {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(it)
        }
        return Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = acceptedTypes.singleOrNull() ?: "*/*"
            if (acceptedTypes.size > 1) {
                putExtra(Intent.EXTRA_MIME_TYPES, acceptedTypes.toTypedArray())
            }
            putExtra(
                Intent.EXTRA_ALLOW_MULTIPLE,
                params.mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE,
            )
        }
    }

    // Any unknown extension, wildcard or malformed token falls back to accepting every type.
    fun mimeTypes(acceptTypes: Array<String>, extensionType: (String) -> String?): List<String> {
        val tokens = acceptTypes
            .flatMap { it.split(',') }
            .map { it.trim().lowercase(Locale.ROOT) }
            .filter { it.isNotEmpty() }
            .map { token ->
                if (token.startsWith('.')) {
                    // A leading dot marks an extension, so ".PDF" is lowercased and looked up as
                    // "pdf"; a null result means the extension is unknown.
                    extensionType(token.drop(1))
                } else {
                    token
                }
            }
        val pattern = Regex("[a-z0-9!#$&^_.+-]+/(?:[a-z0-9!#$&^_.+-]+|\\*)")
        return tokens
            .takeIf { values ->
                values.isNotEmpty() && values.all { it != null && it != "*/*" && pattern.matches(it) }
            }
            ?.filterNotNull()
            ?.distinct()
            ?: listOf("*/*")
    }
}
