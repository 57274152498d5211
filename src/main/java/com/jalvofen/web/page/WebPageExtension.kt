/*
 * Defines a page add-on that mounts with a ready callback, may supply its own engine client,
 * chrome client and download listener, and gets navigation and document hooks until closed.
 */
package com.jalvofen.web.page

import com.jalvofen.web.engine.WebEngineChromeClient
import com.jalvofen.web.engine.WebEngineClient
import com.jalvofen.web.engine.WebEngineDownloadListener

interface WebPageExtension {
    fun mount(ready: () -> Unit): Boolean
    val client: WebEngineClient? get() = null
    val chromeClient: WebEngineChromeClient? get() = null
    val downloadListener: WebEngineDownloadListener? get() = null

    fun injectDocumentScript(url: String?) = Unit
    fun onBrowserNavigation(url: String?) = Unit
    fun onDocumentChanged() = Unit
    fun close()
}
