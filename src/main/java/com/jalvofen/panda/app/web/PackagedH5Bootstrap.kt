/*
 * Inserts a script right after the HTML's first head tag.
 */
package com.jalvofen.panda.app.web

internal object PackagedH5Bootstrap {
    fun document(html: String, script: String): String {
        // Throws without a head tag; escaping </script stops the script element closing early.
        val head = checkNotNull(Regex("<head(?:\\s[^>]*)?>", RegexOption.IGNORE_CASE).find(html))
        return html.replaceRange(
            head.range.last + 1,
            head.range.last + 1,
            "<script>${script.replace("</script", "<\\/script", ignoreCase = true)}</script>"
        )
    }
}
