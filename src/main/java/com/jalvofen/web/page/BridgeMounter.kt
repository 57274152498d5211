/*
 * Attaches a bridge runtime to a page, manages its document-start script and disposes of it;
 * script injection is optional and does nothing by default.
 */
package com.jalvofen.web.page

import com.jalvofen.web.bridge.BridgeRuntime

interface BridgeMounter {
    val runtime: BridgeRuntime
    fun mount(): Boolean
    fun replaceDocumentScript(script: String?): Boolean
    fun dispose()

    fun injectDocumentScript(url: String?) = Unit
}
