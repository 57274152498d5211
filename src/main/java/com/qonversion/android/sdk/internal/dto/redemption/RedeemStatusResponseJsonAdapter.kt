/*
 * Reads and writes RedeemStatusResponse as JSON with Moshi, letting an absent consumed or expired
 * field keep its false default. fromJson reads both booleans through one shared adapter and
 * records the names present as cleared bits in mask0. From that mask it picks either the direct
 * constructor or a cached, reflected default-arguments constructor.
 */
package com.qonversion.android.sdk.internal.dto.redemption

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class RedeemStatusResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RedeemStatusResponse>() {
    /**
     * The reflected constructor is cached after the first lookup. Volatile publishes it across
     * threads, and a concurrent first use only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<RedeemStatusResponse>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("consumed", "expired")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "consumed")

    override fun fromJson(reader: JsonReader): RedeemStatusResponse {
        // These false starting values are placeholders: when a name is absent, the
        // default-arguments constructor supplies the value because that name's mask bit is still
        // set.
        var consumed: Boolean? = false
        var expired: Boolean? = false
        // Each cleared bit marks a property that was present in the JSON.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // Bit 0 tracks consumed and bit 1 tracks expired. An explicit null for either
                    // one throws instead of defaulting.
                    consumed = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("consumed", "consumed", reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    expired = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expired", "expired", reader)
                    mask0 = mask0 and 2.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Clearing both bits leaves -4; any other value means at least one name was missing.
        if (mask0 == -4) {
            return RedeemStatusResponse(
                    consumed = consumed as Boolean,
                    expired = expired as Boolean
            )
        }
        // Missing properties take their defaults through the synthetic constructor.
        val localConstructor: Constructor<RedeemStatusResponse> = this.constructorRef
            ?: RedeemStatusResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
        // With only expired present, mask0 is -1 and not 2, which is -3. Bit 0 stays set, so
        // consumed takes its default of false.
        return localConstructor.newInstance(consumed, expired, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: RedeemStatusResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("consumed")
        booleanAdapter.toJson(writer, value.consumed)
        writer.name("expired")
        booleanAdapter.toJson(writer, value.expired)
        writer.endObject()
    }

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("RedeemStatusResponse").append(')')
    }
}
