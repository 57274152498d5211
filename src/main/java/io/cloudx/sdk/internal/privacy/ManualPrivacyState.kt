package io.cloudx.sdk.internal.privacy

object ManualPrivacyState {
    /**
     * App-developer-provided GDPR consent flag (explicit user opt-in).
     *
     * - `true`  => user provided explicit consent for the GDPR.
     * - `false` => user denied/has not provided explicit consent for the GDPR.
     * - `null`  => not provided.
     */
    @Volatile
    var hasUserConsent: Boolean? = null
        set(value) {
            field = value
            // The listener runs on every assignment, even when the value is unchanged, and it runs
            // on the assigning thread.
            onChanged?.invoke()
        }

    /**
     * App-developer-provided CCPA "Do Not Sell" (opt-out of sale) flag.
     *
     * - `true`  => user opted-out of sale (must avoid sale/sharing of personal data).
     * - `false` => user has not opted-out (still subject to other CCPA requirements).
     * - `null`  => not provided.
     */
    @Volatile
    var isDoNotSell: Boolean? = null
        set(value) {
            field = value
            onChanged?.invoke()
        }

    @Volatile
    var onChanged: (() -> Unit)? = null

    fun clear() {
        // The listener is cleared first so that resetting the two flags below fires no callback.
        onChanged = null
        hasUserConsent = null
        isDoNotSell = null
    }
}
