package io.cloudx.sdk.internal.privacy

/** GPP sections the SDK reads, with their section ids. */
internal enum class GppTarget(val sectionId: Int) {
    EU_TCF(2),
    US_NATIONAL(7),
    US_CA(8),
}
