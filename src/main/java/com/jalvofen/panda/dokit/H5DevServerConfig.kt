package com.jalvofen.panda.dokit

import com.jalvofen.panda.app.util.AppConstantInfo
import com.jalvofen.panda.preference.Preferences

/**
 * Lets debug builds load the packaged H5 pages (TeX and markdown renderers) from a local dev
 * server instead of the assets. The server's base address is the global setting [KEY]; without
 * it, or in a release build, the packaged pages are used.
 */
object H5DevServerConfig {
    const val KEY = "h5_dev_server_url"

    /** "<base>/<path>?<query>" on the configured dev server, or null to use the assets. */
    fun devUrlOrNull(path: String, query: String): String? {
        if (!AppConstantInfo.isDebug()) return null
        val base = Preferences.global.getString(KEY, "")?.trim()?.trimEnd('/')
            ?.takeIf { it.startsWith("http://") || it.startsWith("https://") } ?: return null
        return "$base/${path.trimStart('/')}" + if (query.isEmpty()) "" else "?$query"
    }
}
