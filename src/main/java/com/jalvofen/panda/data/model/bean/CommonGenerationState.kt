/*
 * Maps raw generation status strings to states, accepting older spellings as well.
 */
package com.jalvofen.panda.data.model.bean

enum class CommonGenerationState(val rawValue: String) {
    NOT_STARTED("notStarted"),
    /**
     * GENERATING is written as "processing", not as its own name.
     */
    GENERATING("processing"),
    FAILED("failed"),
    SUCCESS("success"),
    NOT_SUPPORTED("notSupported");

    companion object {
        private const val LEGACY_GENERATING = "generating"
        /**
         * Null, empty or unknown input falls back to NOT_STARTED; for example
         * fromRaw("generating") yields GENERATING and fromRaw("failure") yields FAILED.
         */
        fun fromRaw(raw: String?): CommonGenerationState = when (raw.orEmpty()) {
            GENERATING.rawValue, LEGACY_GENERATING -> GENERATING
            SUCCESS.rawValue -> SUCCESS
            FAILED.rawValue, "failure" -> FAILED
            NOT_SUPPORTED.rawValue -> NOT_SUPPORTED
            NOT_STARTED.rawValue -> NOT_STARTED
            else -> NOT_STARTED
        }
    }
}
