/*
 * Serializes a ConfigRequest into a JSON object string with org.json, nesting one object per
 * adapter under the adapters key and writing optional fields only when present.
 */
package io.cloudx.sdk.internal.config

import io.cloudx.sdk.internal.toBidRequestString
import org.json.JSONArray
import org.json.JSONObject

// Function to convert ConfigRequest to JSON string
internal fun ConfigRequest.toJson(): String {
    val jsonObject = JSONObject().apply {
        put("bundle", bundle)
        put("os", os)
        put("osVersion", osVersion)
        // Keys differ from property names: deviceModel goes out as model, deviceManufacturer as
        // vendor, advertisingId as ifa.
        put("model", deviceModel)
        put("vendor", deviceManufacturer)
        put("ifa", advertisingId)
        // A null ifv or pluginVersion leaves its key out instead of writing a JSON null.
        ifv?.let { put("ifv", it) }
        put("sdkVersion", sdkVersion)
        pluginVersion?.let { put("pluginVersion", it) }
        put("dnt", dnt)
        
        // Convert adapter metadata list to JSON array
        val adaptersArray = JSONArray()
        adapterMetadata.forEach { metadata ->
            val adapterObject = JSONObject().apply {
                put("network", metadata.network.toBidRequestString())
                put("adapterVersion", metadata.adapterVersion)
                put("networkSdkVersion", metadata.networkSdkVersion)
            }
            adaptersArray.put(adapterObject)
        }
        // An empty adapter list still produces an empty adapters array.
        put("adapters", adaptersArray)
    }
    
    return jsonObject.toString()
}
