/*
 * Serves bundled APK assets to a WebView under a fixed https origin and validates bridge demo
 * paths. The loader's "/assets/" handler and url() share the same prefix, so URLs built here
 * resolve through that loader.
 */
package com.jalvofen.panda.app.web

import android.content.Context
import androidx.webkit.WebViewAssetLoader

/**
 * 本地 H5 资源约定：资源 URL、AssetLoader path 与 Bridge demo 路径校验。
 */
internal object LocalH5Assets {
    val ORIGIN = "https://appassets.androidplatform.net"

    fun createAssetLoader(context: Context): WebViewAssetLoader = WebViewAssetLoader.Builder()
        .addPathHandler("/assets/", WebViewAssetLoader.AssetsPathHandler(context.applicationContext))
        .build()

    /**
     * Leading slashes are trimmed, so "/bridge/a.html" and "bridge/a.html" both become
     * ORIGIN/assets/bridge/a.html.
     */
    fun url(assetPath: String): String =
        "$ORIGIN/assets/${assetPath.trimStart('/')}"

    fun isBridgeDemoAsset(path: String?): Boolean {
        // Null, paths outside /assets/bridge/, and backslashes fail the check. Any "." or ".."
        // segment also fails, e.g. /assets/bridge/../x.
        if (path == null || !path.startsWith("/assets/bridge/") || '\\' in path) return false
        return path.split('/').all { it != "." && it != ".." }
    }
}
