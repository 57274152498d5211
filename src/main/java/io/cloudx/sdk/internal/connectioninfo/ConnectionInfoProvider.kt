/*
 * Resolves the device's current network into a ConnectionInfo. It asks ConnectivityManager for the
 * active network and its capabilities, and only for a cellular transport does it also ask
 * TelephonyManager for the data network type. getConnectionInfo is the public entry point: it
 * wraps fetchConnectionInfo, which in turn calls getMobileConnectionType, and any exception
 * escaping that path becomes null. Telephony failures are instead absorbed inside
 * getMobileConnectionType as MobileUnknown, so a cellular network still yields a result. The
 * provider holds no mutable state and queries the system again on every call.
 */
package io.cloudx.sdk.internal.connectioninfo

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager

import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.buildinfo.BuildInfoProvider
import io.cloudx.sdk.internal.util.ContextSingleton

/**
 * Reads the current network transport + cellular generation for the host device.
 *
 * [getConnectionInfo] returns null when there is no usable active network, on permission
 * denial, or when the lookup fails, so callers should treat null as "not known".
 */
internal class ConnectionInfoProvider internal constructor(
    private val connectivityManager: ConnectivityManager,
    private val telephonyManager: TelephonyManager?,
    private val hasTelephony: Boolean,
    private val buildInfo: BuildInfoProvider,
) {

    /**
     * Returns MobileUnknown when the device lacks the telephony feature, when no TelephonyManager
     * was obtained, or when the lookup throws, so this method never propagates an exception to
     * fetchConnectionInfo.
     */
    @SuppressLint("MissingPermission", "NewApi")
    private fun getMobileConnectionType(): ConnectionType {
        if (!hasTelephony || telephonyManager == null) {
            return ConnectionType.MobileUnknown
        }
        return try {
            // On Nougat and later, dataNetworkType reports the network carrying data, while
            // earlier releases only offer the deprecated networkType.
            val networkType = if (buildInfo.isAtLeastNougat) {
                telephonyManager.dataNetworkType
            } else {
                @Suppress("DEPRECATION")
                telephonyManager.networkType
            }
            ConnectionType.fromNetworkType(networkType)
        } catch (e: SecurityException) {
            logger.e("Missing permission for telephony data", e)
            ConnectionType.MobileUnknown
        } catch (e: Exception) {
            logger.e("Error getting mobile network type", e)
            ConnectionType.MobileUnknown
        }
    }

    /**
     * Returns null at the first missing piece: no active network, no capabilities, or no internet
     * capability. Any exception thrown here is left for getConnectionInfo to turn into null.
     */
    private fun fetchConnectionInfo(): ConnectionInfo? {
        val activeNetwork = connectivityManager.activeNetwork
        if (activeNetwork == null) {
            logger.d("No active network")
            return null
        }

        val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
        if (capabilities == null) {
            logger.d("No network capabilities for active network")
            return null
        }

        if (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            logger.d("Network lacks internet capability")
            return null
        }

        // An unvalidated network is only logged, not rejected, so a network behind a captive
        // portal still reports its transport type.
        if (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            logger.d("Network not yet validated (may be captive portal or initial connection)")
        }

        // The branches are checked in order, so a network with several transports takes the first
        // match: WiFi beats Ethernet, and both beat cellular. For example, WiFi plus cellular
        // yields WIFI without any telephony query, and a network with none of the three transports
        // yields Unknown.
        val connectionType = when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> ConnectionType.WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> ConnectionType.Ethernet
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> getMobileConnectionType()
            else -> ConnectionType.Unknown
        }

        return ConnectionInfo(type = connectionType)
    }

    fun getConnectionInfo(): ConnectionInfo? {
        return try {
            fetchConnectionInfo()
        } catch (e: SecurityException) {
            logger.e("Missing permission to access network state", e)
            null
        } catch (e: Exception) {
            logger.e("Error getting connection info: ${e.javaClass.simpleName}", e)
            null
        }
    }

    companion object {
        private val logger = CXLogger.forComponent("ConnectionInfoProvider")

        /**
         * A device can report the telephony feature while the service lookup throws, leaving
         * hasTelephony true and telephonyManager null; getMobileConnectionType checks both values
         * and maps that pair to MobileUnknown.
         */
        fun create(
            context: Context,
            buildInfo: BuildInfoProvider = BuildInfoProvider(),
        ): ConnectionInfoProvider {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val hasTelephony = context.packageManager
                .hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
            val telephonyManager: TelephonyManager? = if (hasTelephony) {
                try {
                    context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                } catch (e: Exception) {
                    logger.w("Telephony feature present but service unavailable", e)
                    null
                }
            } else {
                null
            }
            return ConnectionInfoProvider(
                connectivityManager = connectivityManager,
                telephonyManager = telephonyManager,
                hasTelephony = hasTelephony,
                buildInfo = buildInfo,
            )
        }

        /**
         * The shared instance is always built with a default BuildInfoProvider, so a different one
         * can only be supplied through create.
         */
        private val singleton = ContextSingleton { context: Context -> create(context, BuildInfoProvider()) }

        fun instance(context: Context): ConnectionInfoProvider = singleton.get(context)
    }
}
