package io.cloudx.sdk.internal.privacy

import android.content.Context
import android.content.SharedPreferences
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.util.createIabSharedPreferences

/** Reads IAB TCF v2 values (IABTCF_gdprApplies, IABTCF_TCString) from the app's preferences. */
internal class TCFProviderImpl(private val prefs: SharedPreferences) : TCFProvider {

    override fun gdprApplies(): Boolean? = when (prefs.readIntOrNull("IABTCF_gdprApplies")) {
        1 -> true
        0 -> false
        else -> null
    }

    override fun tcString(): String? = prefs.getString("IABTCF_TCString", null)?.takeIf { it.isNotBlank() }

    companion object {
        fun create(context: Context) = TCFProviderImpl(context.createIabSharedPreferences())
    }
}

/** Reads the CCPA string IABUSPrivacy_String from the app's preferences. */
internal class USPrivacyProviderImpl(private val prefs: SharedPreferences) : USPrivacyProvider {

    override fun usPrivacyString(): String? = prefs.getString("IABUSPrivacy_String", null)?.takeIf { it.isNotBlank() }

    companion object {
        fun create(context: Context) = USPrivacyProviderImpl(context.createIabSharedPreferences())
    }
}

/**
 * Reads the IAB GPP string (IABGPP_HDR_GppString, sections after the header separated by "~", in
 * the order of IABGPP_GppSID) and decodes the EU TCF, US national and California sections.
 */
internal class GPPProviderImpl(
    private val prefs: SharedPreferences,
    private val tcfDecoder: EuTcfDecoder,
) : GPPProvider {

    private val logger = CXLogger.forComponent("GPPProvider")

    override fun gppSid(): List<Int>? =
        prefs.getString("IABGPP_GppSID", null)
            ?.split('_', ',')
            ?.mapNotNull { it.trim().toIntOrNull() }
            ?.takeIf { it.isNotEmpty() }

    override fun gppString(): String? = prefs.getString("IABGPP_HDR_GppString", null)?.takeIf { it.isNotBlank() }

    private fun section(sectionId: Int): String? {
        val sids = gppSid() ?: return null
        val parts = gppString()?.split('~') ?: return null
        val index = sids.indexOf(sectionId)
        // parts[0] is the header; section i is at i + 1.
        return if (index >= 0) parts.getOrNull(index + 1)?.substringBefore('.') else null
    }

    override fun extractTcStringFromGpp(): String? = section(GppTarget.EU_TCF.sectionId)

    override fun decodeGpp(target: GppTarget?): GppConsent? {
        val targets = target?.let { listOf(it) } ?: listOf(GppTarget.US_CA, GppTarget.US_NATIONAL, GppTarget.EU_TCF)
        for (t in targets) {
            val encoded = section(t.sectionId) ?: continue
            val consent = try {
                when (t) {
                    GppTarget.EU_TCF -> decodeTcString(encoded)
                    // usnat v1: version(6), six 2-bit notices, then SaleOptOut and SharingOptOut.
                    GppTarget.US_NATIONAL -> decodeUsSection(encoded, 18)
                    // usca v1: version(6), three 2-bit notices, then SaleOptOut and SharingOptOut.
                    GppTarget.US_CA -> decodeUsSection(encoded, 12)
                }
            } catch (e: Exception) {
                logger.w("GPP section ${t.name} could not be decoded", e)
                null
            }
            if (consent != null) return consent
        }
        return null
    }

    private fun decodeUsSection(encoded: String, saleOptOutOffset: Int): GppConsent {
        val bits = BitStringUtils.base64UrlToBits(encoded)
        return GppConsent(
            saleOptOut = BitStringUtils.readInt(bits, saleOptOutOffset, 2),
            sharingOptOut = BitStringUtils.readInt(bits, saleOptOutOffset + 2, 2),
        )
    }

    override fun decodeTcString(tcString: String): GppConsent? = tcfDecoder.decode(tcString)

    companion object {
        /** IAB Global Vendor List id the SDK checks vendor consent for. */
        private const val VENDOR_ID = 1366

        fun create(context: Context) = GPPProviderImpl(context.createIabSharedPreferences(), EuTcfDecoder(VENDOR_ID))
    }
}

/** IAB keys are written as int or as string depending on the CMP. */
private fun SharedPreferences.readIntOrNull(key: String): Int? {
    val value = all[key] ?: return null
    return when (value) {
        is Int -> value
        is String -> value.toIntOrNull()
        is Boolean -> if (value) 1 else 0
        else -> null
    }
}
