/*
 * Classifies the device's connection as Ethernet, Wi-Fi or a mobile generation. fromNetworkType
 * handles only TelephonyManager mobile network types, so it never returns Unknown, Ethernet or
 * WIFI.
 */
package io.cloudx.sdk.internal.connectioninfo

import android.telephony.TelephonyManager

internal enum class ConnectionType {
    Unknown, Ethernet, WIFI, MobileUnknown, Mobile2g, Mobile3g, Mobile4g, Mobile5g;

    companion object {
        /** Maps a TelephonyManager.NETWORK_TYPE_* value to its mobile generation. */
        fun fromNetworkType(networkType: Int): ConnectionType = when (networkType) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> Mobile2g
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_TD_SCDMA -> Mobile3g
            // IWLAN, which is cellular service carried over Wi-Fi, is grouped with LTE as
            // Mobile4g.
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> Mobile4g
            // NR is 5G New Radio. Any other value, including NETWORK_TYPE_UNKNOWN or a type added
            // in a later Android release, falls through to MobileUnknown.
            TelephonyManager.NETWORK_TYPE_NR -> Mobile5g
            else -> MobileUnknown
        }
    }
}
