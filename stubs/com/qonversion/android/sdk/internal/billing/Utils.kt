// Stand-in for a Qonversion SDK internal helper that the in-tree internal dto copies import.
package com.qonversion.android.sdk.internal.billing

import com.android.billingclient.api.Purchase

/** The first product of a Play purchase, or null when it names none. */
fun getProductId(purchase: Purchase): String? = purchase.products.firstOrNull()
