package io.cloudx.sdk.internal.privacy

import android.util.Base64

/**
 * Shared bit-string utilities.
 *
 * These provide a canonical base64-url → bit-string conversion using
 * [Base64], plus integer/boolean readers.
 */
internal object BitStringUtils {

    fun Byte.toBitString(): CharSequence {
        // Masking with 0xFF turns negative bytes positive, e.g. -1 gives 255, "11111111"; 5 gives
        // "101", padded to "00000101".
        val bin = (toInt() and 0xFF).toString(radix = 2)
        return bin.padStart(length = 8, padChar = '0')
    }

    /**
     * Decodes a URL-safe Base64 string to a [String] of `'0'` and `'1'`
     * chars. Uses [Base64.decode] with the [Base64.URL_SAFE] and [Base64.NO_WRAP] flags.
     */
    fun base64UrlToBits(encoded: String): String {
        // Restores padding that base64url strings often omit, e.g. length 6 gives 6 % 4 = 2,
        // adding "=="; length 8 adds none.
        val padded = encoded + "=".repeat(n = (4 - encoded.length % 4) % 4)
        val bytes = android.util.Base64.decode(padded, android.util.Base64.URL_SAFE or android.util.Base64.NO_WRAP)
        return bytes.joinToString(separator = "") { it.toBitString() }
    }

    /** Reads a single bit at [index] from a bit-string. Returns false if out of range. */
    fun readBit(bits: String, index: Int): Boolean = index < bits.length && bits[index] == '1'

    /**
     * Reads [length] bits starting at [offset] as an integer.
     * Returns 0 if the range is out of bounds.
     */
    fun readInt(bits: String, offset: Int, length: Int): Int {
        // An out-of-range read returns 0, which cannot be told apart from a real zero field.
        if (offset + length > bits.length) return 0
        return bits.substring(startIndex = offset, endIndex = offset + length).toIntOrNull(radix = 2)
            ?: 0
    }
}
