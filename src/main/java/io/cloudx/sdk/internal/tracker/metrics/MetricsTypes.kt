/*
 * Names metrics as a closed hierarchy so trackMethodCall accepts only method-call names and
 * trackNetworkCall only network-call names. Each object carries the typeCode string that
 * identifies it in tracked data.
 */
package io.cloudx.sdk.internal.tracker.metrics

/** Names of the collected metrics: SDK API calls ([Method]) and network calls ([Network]). */
internal sealed class MetricsType(val typeCode: String) {
    /**
     * Every Method code starts with "method_", and every Network code starts with "network_call_".
     */
    sealed class Method(typeCode: String) : MetricsType(typeCode) {
        data object BannerRefresh : Method("method_banner_refresh")
    }

    sealed class Network(typeCode: String) : MetricsType(typeCode) {
        data object SdkInit : Network("network_call_sdk_init_req")
        data object GeoApi : Network("network_call_geo_req")
        data object BidRequest : Network("network_call_bid_req")
        data object AdapterInit : Network("network_call_adapter_init")
        data object AdapterLoad : Network("network_call_adapter_load")
        data object AdapterError : Network("network_call_adapter_error")
        data object TimeToFirstAd : Network("network_call_time_to_first_ad")
        data object BidTokenCollection : Network("network_call_bid_token")
    }
}

internal interface MetricsTracking {
    /**
     * data defaults to null, so a caller may pass only the type.
     */
    fun trackMethodCall(type: MetricsType.Method, data: MetricsData? = null)
    fun trackNetworkCall(type: MetricsType.Network, data: MetricsData? = null)
}
