/*
 * Defines the SDK's error codes as a small interface that exposes a numeric code, a short name and
 * a description, with a companion object holding one fixed instance per code. Every constant is
 * built by the private factory as an anonymous object when the companion is first initialized, and
 * @JvmStatic gives Java callers static getters for them. These objects don't override equals, so
 * two codes match only when they are the same instance. Comparing the numeric code is the
 * dependable check across separately built values.
 */
package io.cloudx.sdk

/**
 * CloudX SDK error codes.
 *
 * ## Categories
 * - **0**: Internal
 * - **1xx**: Network / transport
 * - **2xx**: Init / config
 * - **3xx**: Ad unit / request
 * - **4xx**: Ad show / lifecycle
 * - **6xx**: Ad network adapters
 */
interface CloudXErrorCode {
    /** Numeric code. */
    val code: Int

    /** Short identifier (e.g. `"NETWORK_ERROR"`). */
    val name: String

    /** Human-readable description. */
    val description: String

    /**
     * The interface is not sealed, so code outside this companion may supply its own
     * implementations alongside these constants.
     */
    companion object {

        /**
         * Nothing here checks that a code or name is unique. Calling it twice with identical
         * arguments yields two objects that are not equal, and a repeated number would go
         * unnoticed.
         */
        private fun of(
            errorCode: Int,
            errorName: String,
            errorDescription: String,
        ) = object : CloudXErrorCode {
            // The three properties return the captured arguments, with Int and String types
            // inferred from the parameters.
            override val code = errorCode
            override val description = errorDescription
            override val name = errorName

            // Only the name is returned, so logging or string templates show, for example,
            // "NO_FILL" rather than 302 or the description.
            override fun toString() = errorName
        }

        // ── 0: Internal ──

        @JvmStatic val INTERNAL_ERROR: CloudXErrorCode = of(0, "INTERNAL_ERROR", "Internal error.")

        // ── 1xx: Network ──

        @JvmStatic val NETWORK_ERROR: CloudXErrorCode = of(100, "NETWORK_ERROR", "Network error.")
        @JvmStatic val NETWORK_TIMEOUT: CloudXErrorCode = of(101, "NETWORK_TIMEOUT", "Network request timed out.")
        /**
         * The status classes appear only in the description text. The constant stores no HTTP
         * status, and its code of 102 is this SDK's own number.
         */
        @JvmStatic val NETWORK_SERVER_ERROR: CloudXErrorCode = of(102, "NETWORK_SERVER_ERROR", "Server error (5xx).")
        @JvmStatic val NETWORK_CLIENT_ERROR: CloudXErrorCode = of(103, "NETWORK_CLIENT_ERROR", "Client error (4xx).")
        /**
         * The description names HTTP 429, yet the constant's code is 104 within the network range.
         */
        @JvmStatic val NETWORK_TOO_MANY_REQUESTS: CloudXErrorCode = of(104, "NETWORK_TOO_MANY_REQUESTS", "Rate limited (429).")
        @JvmStatic val NETWORK_INVALID_RESPONSE: CloudXErrorCode = of(105, "NETWORK_INVALID_RESPONSE", "Invalid or unparseable server response.")
        @JvmStatic val NETWORK_NO_CONNECTION: CloudXErrorCode = of(106, "NETWORK_NO_CONNECTION", "No network connectivity.")

        // ── 2xx: Init / config ──

        @JvmStatic val NOT_INITIALIZED: CloudXErrorCode = of(200, "NOT_INITIALIZED", "SDK not initialized.")
        @JvmStatic val NO_ADAPTERS_FOUND: CloudXErrorCode = of(201, "NO_ADAPTERS_FOUND", "No ad adapters found. Add at least one adapter to show ads.")
        @JvmStatic val NO_NETWORKS_CONFIGURED: CloudXErrorCode = of(202, "NO_NETWORKS_CONFIGURED", "No ad networks configured for this app.")
        @JvmStatic val INVALID_APP_KEY: CloudXErrorCode = of(203, "INVALID_APP_KEY", "Invalid app key.")
        @JvmStatic val SDK_DISABLED: CloudXErrorCode = of(204, "SDK_DISABLED", "SDK is disabled by server configuration.")

        // ── 3xx: Ad unit ──

        @JvmStatic val INVALID_AD_UNIT: CloudXErrorCode = of(300, "INVALID_AD_UNIT", "Ad unit not found. Check ad unit ID.")
        /**
         * Differs from SDK_DISABLED (204): the description limits this one to a single ad unit,
         * not the whole SDK.
         */
        @JvmStatic val ADS_DISABLED: CloudXErrorCode = of(301, "ADS_DISABLED", "Ads disabled for this ad unit.")
        @JvmStatic val NO_FILL: CloudXErrorCode = of(302, "NO_FILL", "No ad available.")
        @JvmStatic val LOAD_NOT_ALLOWED_WHILE_SHOWING: CloudXErrorCode = of(303, "LOAD_NOT_ALLOWED_WHILE_SHOWING", "Cannot load ad while another ad is currently being displayed.")

        // ── 4xx: Ad show / lifecycle ──

        @JvmStatic val AD_NOT_READY: CloudXErrorCode = of(400, "AD_NOT_READY", "Ad not ready.")
        @JvmStatic val AD_ALREADY_SHOWING: CloudXErrorCode = of(401, "AD_ALREADY_SHOWING", "Ad already showing.")
        @JvmStatic val DONT_KEEP_ACTIVITIES_ENABLED: CloudXErrorCode = of(402, "DONT_KEEP_ACTIVITIES_ENABLED", "'Don't keep activities' is enabled.")

        // ── 6xx: Adapter ──

        @JvmStatic val ADAPTER_INTERNAL_ERROR: CloudXErrorCode = of(600, "ADAPTER_INTERNAL_ERROR", "Internal error.")
        /**
         * ADAPTER_NO_FILL (601) is a separate object from NO_FILL (302), so a check against one
         * does not match the other.
         */
        @JvmStatic val ADAPTER_NO_FILL: CloudXErrorCode = of(601, "ADAPTER_NO_FILL", "No fill.")
        @JvmStatic val ADAPTER_INVALID_LOAD_STATE: CloudXErrorCode = of(602, "ADAPTER_INVALID_LOAD_STATE", "Invalid load state.")
        @JvmStatic val ADAPTER_INVALID_CONFIGURATION: CloudXErrorCode = of(603, "ADAPTER_INVALID_CONFIGURATION", "Invalid configuration.")
        @JvmStatic val ADAPTER_INVALID_SERVER_EXTRAS: CloudXErrorCode = of(604, "ADAPTER_INVALID_SERVER_EXTRAS", "Invalid server parameters for adapter.")
        @JvmStatic val ADAPTER_BAD_REQUEST: CloudXErrorCode = of(605, "ADAPTER_BAD_REQUEST", "Bad request.")
        @JvmStatic val ADAPTER_NOT_INITIALIZED: CloudXErrorCode = of(606, "ADAPTER_NOT_INITIALIZED", "Not initialized.")
        @JvmStatic val ADAPTER_INITIALIZATION_ERROR: CloudXErrorCode = of(607, "ADAPTER_INITIALIZATION_ERROR", "Ad network SDK failed to initialize.")
        /**
         * Shares the description "Ad not ready." with AD_NOT_READY (400), just as
         * ADAPTER_INTERNAL_ERROR shares "Internal error." with INTERNAL_ERROR, so descriptions
         * cannot tell codes apart; use the code or the name.
         */
        @JvmStatic val ADAPTER_AD_NOT_READY: CloudXErrorCode = of(608, "ADAPTER_AD_NOT_READY", "Ad not ready.")
        @JvmStatic val ADAPTER_LOAD_TIMEOUT: CloudXErrorCode = of(609, "ADAPTER_LOAD_TIMEOUT", "Adapter load timed out.")
        /**
         * Distinct from ADAPTER_LOAD_TIMEOUT (609), ADAPTER_BID_TOKEN_TIMEOUT (613) and
         * ADAPTER_INITIALIZATION_TIMEOUT (622); the adapter range holds four timeout codes, each
         * with its own number.
         */
        @JvmStatic val ADAPTER_TIMEOUT: CloudXErrorCode = of(610, "ADAPTER_TIMEOUT", "Request timed out.")
        @JvmStatic val ADAPTER_NO_CONNECTION: CloudXErrorCode = of(611, "ADAPTER_NO_CONNECTION", "No connection.")
        @JvmStatic val ADAPTER_SERVER_ERROR: CloudXErrorCode = of(612, "ADAPTER_SERVER_ERROR", "Server error.")
        @JvmStatic val ADAPTER_BID_TOKEN_TIMEOUT: CloudXErrorCode = of(613, "ADAPTER_BID_TOKEN_TIMEOUT", "Bid token collection timed out.")
        @JvmStatic val ADAPTER_BID_TOKEN_NOT_SUPPORTED: CloudXErrorCode = of(614, "ADAPTER_BID_TOKEN_NOT_SUPPORTED", "Bid token collection not supported.")
        @JvmStatic val ADAPTER_WEBVIEW_ERROR: CloudXErrorCode = of(615, "ADAPTER_WEBVIEW_ERROR", "WebView error.")
        @JvmStatic val ADAPTER_AD_EXPIRED: CloudXErrorCode = of(616, "ADAPTER_AD_EXPIRED", "Ad expired.")
        @JvmStatic val ADAPTER_AD_FREQUENCY_CAPPED: CloudXErrorCode = of(617, "ADAPTER_AD_FREQUENCY_CAPPED", "Ad frequency capped.")
        @JvmStatic val ADAPTER_REWARD_ERROR: CloudXErrorCode = of(618, "ADAPTER_REWARD_ERROR", "Reward error.")
        @JvmStatic val ADAPTER_MISSING_NATIVE_AD_ASSETS: CloudXErrorCode = of(619, "ADAPTER_MISSING_NATIVE_AD_ASSETS", "Missing native ad assets.")
        @JvmStatic val ADAPTER_MISSING_ACTIVITY: CloudXErrorCode = of(620, "ADAPTER_MISSING_ACTIVITY", "Missing activity.")
        @JvmStatic val ADAPTER_DISPLAY_FAILED: CloudXErrorCode = of(621, "ADAPTER_DISPLAY_FAILED", "Ad display failed.")
        /**
         * With this entry the adapter codes run contiguously from 600 to 622.
         */
        @JvmStatic val ADAPTER_INITIALIZATION_TIMEOUT: CloudXErrorCode = of(622, "ADAPTER_INITIALIZATION_TIMEOUT", "Ad network SDK initialization timed out.")
    }
}
