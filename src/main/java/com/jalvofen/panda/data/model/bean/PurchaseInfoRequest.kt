/*
 * Bundles a device id, a hardware id and an experimental string into one immutable request object.
 */
package com.jalvofen.panda.data.model.bean

data class PurchaseInfoRequest(
    val deviceId: String,
    val hardwareId: String,
    val experimental: String,
)
