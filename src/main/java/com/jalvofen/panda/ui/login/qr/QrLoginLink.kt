/*
 * Validates a scanned string as a login link and returns its decoded qrcode_id, or null. The host,
 * scheme, port, path, user info and fragment are all checked before the query is read. The value
 * must be non-empty, at most 512 characters, and free of whitespace and control characters.
 */
package com.jalvofen.panda.ui.login.qr

import java.net.URI
import java.net.URLDecoder

object QrLoginLink {
  /**
   * A malformed URI or a bad percent-escape throws inside runCatching, which turns the failure
   * into null.
   */
  fun parse(value: String): String? = runCatching {
    if (value.length > 2_048) return null
    val uri = URI(value)
    if (uri.scheme != "https" || uri.host != "login-link.example" ||
      uri.userInfo != null || uri.port !in listOf(-1, 443) ||
      uri.rawPath != "/scan-to-login" || uri.fragment != null
    ) return null
    var qrCode: String? = null
    for (part in (uri.rawQuery ?: "").split("&")) {
      val pair = part.split("=", limit = 2)
      if (URLDecoder.decode(pair[0], "UTF-8") != "qrcode_id") continue
      // Exactly one qrcode_id parameter with a value is accepted
      if (qrCode != null || pair.size != 2) return null
      qrCode = URLDecoder.decode(pair[1], "UTF-8")
    }
    // For example, qrcode_id=a%20b decodes to "a b" and is rejected because it contains
    // whitespace.
    qrCode?.takeIf { it.isNotEmpty() && it.length <= 512 &&
      it.none { character -> character.isWhitespace() ||
        Character.isISOControl(character) } }
  }.getOrNull()
}
