package io.cloudx.sdk.internal.renderer

import android.content.Context

/**
 * Adapter-specific implementation for handling external link opening.
 * Uses Chrome Custom Tabs.
 */
class ExternalLinkHandlerImpl(private val context: Context) : ExternalLinkHandler {
    /**
     * This returns false when launching the link threw, rather than propagating the exception.
     */
    override fun invoke(uri: String): Boolean {
        return context.openExternalLink(uri)
    }
}
