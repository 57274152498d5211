/*
 * Enables highlight annotations only when the protocol is exactly "compat_v1" and the compat
 * renderer route also accepts it.
 */
package com.jalvofen.panda.ui.detail.v9.render.route

object HighlightAnnotationRouteConfig {
    fun shouldEnable(renderProtocol: String): Boolean {
        return renderProtocol == "compat_v1" &&
            CompatRenderRouteConfig.shouldUseCompatRenderer(renderProtocol)
    }
}
