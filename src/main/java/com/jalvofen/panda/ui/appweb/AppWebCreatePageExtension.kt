/*
 * Wraps the fragment's remoteProtocol as a function that maps each WebEngine to its page
 * extension.
 */
package com.jalvofen.panda.ui.appweb

import com.jalvofen.web.engine.WebEngine
import com.jalvofen.web.page.WebPageExtension

internal class AppWebCreatePageExtension(
    private val fragment: AppWebFragment,
) : (WebEngine) -> WebPageExtension {
    override fun invoke(engine: WebEngine): WebPageExtension {
        return fragment.remoteProtocol(engine)
    }
}
