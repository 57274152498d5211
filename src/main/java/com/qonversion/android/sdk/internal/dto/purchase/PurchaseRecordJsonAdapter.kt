/*
 * Reads and writes PurchaseRecord as a JSON object with Moshi, mapping the three JSON names to the
 * record's fields. Reading collects each field into a nullable local, skips unknown names, and
 * builds the record only if all three were seen with non-null values. Writing always emits all
 * three names in a fixed order.
 */
package com.qonversion.android.sdk.internal.dto.purchase

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class PurchaseRecordJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PurchaseRecord>() {
    /**
     * The index order here is what selectName returns, so it must match the when branches below:
     * product is 0, purchase_token is 1 and purchase_time is 2.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("product", "purchase_token",
            "purchase_time")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
        emptySet(), "productId")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.javaPrimitiveType,
        emptySet(), "purchaseTime")

    override fun fromJson(reader: JsonReader): PurchaseRecord {
        var productId: String? = null
        var purchaseToken: String? = null
        var purchaseTime: Long? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws at once rather than being stored, so a null value
                // and an absent name fail with different errors.
                0 -> productId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("productId", "product", reader)
                1 -> purchaseToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("purchaseToken", "purchase_token", reader)
                2 -> purchaseTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("purchaseTime", "purchase_time", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A name that never appeared leaves its local null, which throws a missing-property error
        // instead of building a partial record.
        return PurchaseRecord(
                productId = productId ?: throw Util.missingProperty("productId", "product", reader),
                purchaseToken = purchaseToken ?: throw Util.missingProperty("purchaseToken", "purchase_token", reader),
                purchaseTime = purchaseTime ?: throw Util.missingProperty("purchaseTime", "purchase_time", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: PurchaseRecord?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("product")
        stringAdapter.toJson(writer, value.productId)
        writer.name("purchase_token")
        stringAdapter.toJson(writer, value.purchaseToken)
        writer.name("purchase_time")
        longAdapter.toJson(writer, value.purchaseTime)
        writer.endObject()
    }

    /**
     * 36 is the exact length of the resulting text: 21 + 14 + 1 characters.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("PurchaseRecord").append(')')
    }
}
