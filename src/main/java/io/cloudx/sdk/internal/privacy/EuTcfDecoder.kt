package io.cloudx.sdk.internal.privacy

import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.internal.CXLogger

/**
 * Decoder for IAB TC strings.
 *
 * @param vendorId The ID of the vendor interested in getting their
 *  consent value for the user.
 */
internal class EuTcfDecoder(private val vendorId: Int) {

    private val logger = CXLogger.forComponent(EuTcfDecoder::class.simpleName.orEmpty())

    /**
     * Any exception while reading the vendor section yields false, so a malformed section counts
     * as no consent without failing the whole decode.
     */
    private fun hasVendorConsent(bits: String): Boolean {
        try {
            // TCF v2 vendor consent layout:
            // - Version (6 bits) - offset 0
            // - Created (36 bits) - offset 6
            // - LastUpdated (36 bits) - offset 42
            // - CmpId (12 bits) - offset 78
            // - CmpVersion (12 bits) - offset 90
            // - ConsentScreen (6 bits) - offset 102
            // - ConsentLanguage (12 bits) - offset 108
            // - VendorListVersion (12 bits) - offset 120
            // - TcfPolicyVersion (6 bits) - offset 132
            // - IsServiceSpecific (1 bit) - offset 138
            // - UseNonStandardStacks (1 bit) - offset 139
            // - SpecialFeatureOptIns (12 bits) - offset 140
            // - PurposesConsent (24 bits) - offset 152
            // - PurposesLITransparency (24 bits) - offset 176
            // - PurposeOneTreatment (1 bit) - offset 200
            // - PublisherCountryCode (12 bits) - offset 201
            // - MaxVendorConsentId (16 bits) - offset 213
            // - IsRangeEncoding (1 bit) - offset 229
            // - BitField/NumEntries (varies) - offset 230+
            if (bits.length < 230) {
                logger.e("TCF string too short (${bits.length} bits), missing vendor consent section")
                return false
            }

            // Read MaxVendorConsentId at offset 213, size 16 bits
            val maxVendorId = BitStringUtils.readInt(bits, 213, 16)
            // A vendor ID above MaxVendorConsentId cannot appear in either encoding. With max 500
            // and vendor 755 the answer is no consent, without reading further.
            if (maxVendorId < vendorId) {
                logger.d("Vendor $vendorId is beyond MaxVendorId ($maxVendorId), no consent")
                return false
            }

            // Read IsRangeEncoding at offset 229, size 1 bit
            val isRangeEncoding = BitStringUtils.readBit(bits, 229)
            // Bit 229 selects the encoding. 1 means a list of single IDs and ranges follows, and 0
            // means one bit per vendor.
            return if (isRangeEncoding) {
                isVendorInRange(bits)
            } else {
                isVendorBitSet(bits)
            }
        } catch (e: Exception) {
            logger.e("Failed to parse vendor consent", e)
            return false
        }
    }

    private fun isVendorBitSet(bits: String): Boolean {
        // BitField starts at offset 230, each bit represents a vendor ID
        // Vendor ID n is at offset 230 + (n - 1)
        val bitFieldOffset = 230
        // Vendor IDs are 1-based, so vendor 1 is bit 230 and vendor 755 is bit 984.
        val vendorBitOffset = bitFieldOffset + (vendorId - 1)
        if (vendorBitOffset >= bits.length) {
            logger.e("BitField too short for vendor $vendorId")
            return false
        }
        return BitStringUtils.readBit(bits, vendorBitOffset)
    }

    /**
     * Parses a TC string to check if a specific vendor has consent
     * 'Range' section of the TC string.
     *
     * @see "TCF v2.0 Spec - Vendor Consent section, 'Range' section"
     */
    private fun isVendorInRange(bits: String): Boolean {
        // Range encoding starts at offset 230
        // NumEntries is the first 12 bits
        var bitOffset = 230

        // Ensure we have enough bits for NumEntries
        if (bitOffset + 12 > bits.length) {
            logger.e("Range encoding too short, missing NumEntries")
            return false
        }

        // NumEntries is 12 bits wide, so there are at most 4095 entries. Zero entries skips the
        // loop and returns false.
        val numEntries = BitStringUtils.readInt(bits, bitOffset, 12)
        bitOffset += 12

        for (i in 0 until numEntries) {
            // Ensure we have at least 1 bit for isRange
            if (bitOffset + 1 > bits.length) {
                logger.e("Range encoding too short at entry $i")
                return false
            }

            // Each entry starts with one flag bit. 0 means a single 16-bit ID follows, and 1 means
            // a 16-bit start ID and a 16-bit end ID follow.
            val isRange = BitStringUtils.readBit(bits, bitOffset)
            bitOffset += 1

            if (!isRange) {
                // Single vendor ID (16 bits)
                if (bitOffset + 16 > bits.length) {
                    logger.e("Range encoding too short for single vendor ID")
                    return false
                }
                // This local vendorId shadows the property, which is why the comparison below uses
                // this.vendorId.
                val vendorId = BitStringUtils.readInt(bits, bitOffset, 16)
                bitOffset += 16
                if (vendorId == this.vendorId) {
                    return true
                }
            } else {
                // Vendor range (16 bits start + 16 bits end)
                if (bitOffset + 32 > bits.length) {
                    logger.e("Range encoding too short for vendor range")
                    return false
                }
                val startVendorId = BitStringUtils.readInt(bits, bitOffset, 16)
                val endVendorId = BitStringUtils.readInt(bits, bitOffset + 16, 16)
                bitOffset += 32
                // Both ends are inclusive. A start above the end gives an empty range that matches
                // nothing.
                if (this.vendorId in startVendorId..endVendorId) {
                    return true
                }
            }
        }

        // If we reach the end without finding the vendor, return false
        return false
    }

    /**
     * Returns null if the string cannot be turned into bits or is too short for the purpose bits.
     * Vendor-section failures only set vendorConsent to false.
     */
    fun decode(tcString: String): GppConsent? {
        return try {
            val bits = BitStringUtils.base64UrlToBits(tcString)
            logger.d("Decoded TCF bit string length: ${bits.length} bits")
            // Bits 152 and 153 are the first two PurposesConsent bits, which hold Purpose 1 and
            // Purpose 2.
            val purpose1 = BitStringUtils.readBit(bits, 152)
            val purpose2 = BitStringUtils.readBit(bits, 153)
            val vendorConsent = hasVendorConsent(bits)

            GppConsent(
                purpose1 = purpose1,
                purpose2 = purpose2,
                vendorConsent = vendorConsent
            )
        } catch (e: Exception) {
            logger.e("TC string decode failed", e)
            null
        }
    }

    companion object
}
