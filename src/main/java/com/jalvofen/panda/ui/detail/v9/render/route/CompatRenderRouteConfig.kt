/*
 * Picks the renderer for a render protocol using a remote-config flag; the legacy check is the
 * exact negation of the compat check.
 */
package com.jalvofen.panda.ui.detail.v9.render.route

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

object CompatRenderRouteConfig {
    fun shouldUseCompatRenderer(renderProtocol: String): Boolean {
        val forceLegacyRenderer = FirebaseRemoteConfig.getInstance()
            .getBoolean("solve_v9_force_legacy_renderer")
        // Any protocol other than legacy_v4, including unknown strings, goes to the compat
        // renderer whatever the flag says.
        if (renderProtocol != RenderProtocol.LEGACY_V4) {
            return true
        }
        return !forceLegacyRenderer
    }

    fun shouldUseLegacyRenderer(renderProtocol: String): Boolean {
        return !shouldUseCompatRenderer(renderProtocol)
    }
}
