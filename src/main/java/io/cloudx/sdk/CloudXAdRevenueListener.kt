/*
 * Has a single method, so apps can set a lambda to receive the revenue of a paid ad.
 */
package io.cloudx.sdk

fun interface CloudXAdRevenueListener {
    fun onAdRevenuePaid(ad: CloudXAd)
}
