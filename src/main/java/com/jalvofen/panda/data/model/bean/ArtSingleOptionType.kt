/*
 * Yes/no option values with lookup from a string.
 */
package com.jalvofen.panda.data.model.bean

enum class ArtSingleOptionType(val value: String) {
    YES("yes"),
    NO("no");

    companion object {
        /**
         * Null or unmatched input gives null, and matching is case-sensitive.
         */
        fun fromString(value: String?): ArtSingleOptionType? {
            return values().firstOrNull { it.value == value }
        }
    }
}
