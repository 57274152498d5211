package io.cloudx.sdk.internal.privacy

/**
 * Null fields mean no value was given. For example, purpose1 true, purpose2 true and vendorConsent
 * null keep PII, because only explicit denials or opt-outs, or all four checked fields being null,
 * force removal.
 */
data class GppConsent(
    val saleOptOut: Int? = null,
    val sharingOptOut: Int? = null,
    val purpose1: Boolean? = null,
    val purpose2: Boolean? = null,
    val vendorConsent: Boolean? = null
) {
    /**
     * Returns true if PII needs to be removed based on the consent data:
     *   - saleOptOut == 1 or sharingOptOut == 1 (explicit opt-out) -> PII removed
     *   - purpose1 == false -> PII removed
     *   - purpose2 == false -> PII removed
     *   - vendorConsent == false -> PII removed
     *   - purpose1, purpose2, vendorConsent and saleOptOut all null -> PII removed
     */
    fun requiresPiiRemoval(): Boolean =
        saleOptOut == 1 ||
                sharingOptOut == 1 ||
                purpose1 == false ||
                purpose2 == false ||
                vendorConsent == false ||
                (purpose1 == null && purpose2 == null && vendorConsent == null && saleOptOut == null)
}
