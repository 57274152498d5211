/*
 * Reads and writes RedeemResponse as JSON with Moshi, and tracks which fields appeared so that
 * absent ones fall back to the data class defaults. fromJson fills locals and clears one bit in
 * mask0 for each name present. It then calls the plain constructor if both names appeared, or a
 * reflected default-arguments constructor otherwise.
 */
package com.qonversion.android.sdk.internal.dto.redemption

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class RedeemResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RedeemResponse>() {
    /**
     * The reflected constructor is looked up once and cached. Volatile makes the cached reference
     * visible across threads, and a race between threads only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<RedeemResponse>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("redeemed", "app_uid")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
        emptySet(), "redeemed")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "appUid")

    override fun fromJson(reader: JsonReader): RedeemResponse {
        var redeemed: Boolean? = false
        var appUid: String? = null
        // Each cleared bit marks a property that was present in the JSON.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    redeemed = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("redeemed", "redeemed", reader)
                    // Bit 0 stands for redeemed and bit 1 for appUid.
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    // app_uid accepts an explicit null, unlike redeemed, which throws on null.
                    appUid = nullableStringAdapter.fromJson(reader)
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
        // -1 with bits 0 and 1 cleared is binary ...11111100, which is -4, so this branch means
        // both names were present.
        if (mask0 == -4) {
            return RedeemResponse(
                    redeemed = redeemed as Boolean,
                    appUid = appUid
            )
        }
        // Missing properties take their defaults through the synthetic constructor.
        val localConstructor: Constructor<RedeemResponse> = this.constructorRef
            ?: RedeemResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
        // The default-arguments constructor takes the mask and a null marker, and its set bits
        // pick defaults. With only redeemed present the mask is -2, so appUid becomes null.
        return localConstructor.newInstance(redeemed, appUid, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value: RedeemResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("redeemed")
        booleanAdapter.toJson(writer, value.redeemed)
        writer.name("app_uid")
        nullableStringAdapter.toJson(writer, value.appUid)
        writer.endObject()
    }

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("RedeemResponse").append(')')
    }
}
