package com.jalvofen.panda.app.growthbook

import com.sdk.growthbook.model.GBBoolean
import com.sdk.growthbook.model.GBJson
import com.sdk.growthbook.model.GBNull
import com.sdk.growthbook.model.GBNumber
import com.sdk.growthbook.model.GBString
import com.sdk.growthbook.model.GBValue
import java.net.URLDecoder
import java.util.Locale
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull

/**
 * Debug-only: the `growthbook` deep-link grammar that drives GrowthBook
 * feature forcing on a live build.
 *
 * ```
 * PATH = SCHEME://growthbook/force
 *            ?feature=KEY&value=JSON
 *            [&feature=KEY2&value=JSON]      // shared query string, 20 pairs max
 *            [&only=1]                       // ONLY these features evaluate
 *      | SCHEME://growthbook/clear[?feature=KEY]
 * ```
 *
 * Each `value` is URL-encoded JSON. Booleans/numbers/strings/null/plain
 * objects are accepted; arrays are rejected. `only` admits the literal
 * values `1` and `true`.
 *
 * Pairs are framed on the raw `&` boundaries first and each key and value
 * is then URL-decoded once. A malformed encoding rejects the whole link.
 */
object GrowthBookForceLink {

    /** Force map + the admitted `only` flag of one deep link. */
    sealed class Command {
        data class Force(
            val pairs: List<Pair<String, String>>,
            val only: Boolean,
        ) : Command()

        data class Clear(val featureKey: String?) : Command()
        /** Whole link rejected — no state change. */
        object Invalid : Command()
    }

    /** Host and scheme are compared case-insensitively; trailing path
     *  slashes are ignored. Unknown actions reject the whole link. */
    private const val HOST = "growthbook"
    private const val SCHEME = "exampleapp"

    /** Maximum number of feature/value pairs in one force link. */
    const val MAX_PAIRS: Int = 20

    /** Parse + validate one deep-link URI. Returns null for any URI that
     *  is NOT a growthbook command; returns [Command.Invalid] for a
     *  growthbook link that violates the grammar. */
    fun parse(link: String): Command? {
        val schemeEnd = link.indexOf("://")
        if (schemeEnd <= 0 || !link.substring(0, schemeEnd).equals(SCHEME, ignoreCase = true)) return null
        val afterScheme = link.substring(schemeEnd + "://".length)
        // Drop fragment, then split host+path from the raw query.
        val noFragment = afterScheme.substringBefore('#')
        val beforeQuery = noFragment.substringBefore('?')
        val host = beforeQuery.substringBefore('/')
        if (!host.equals(HOST, ignoreCase = true)) return null
        val path = beforeQuery.substring(host.length)
        // Trailing slashes are ignored.
        val normalizedPath = path.trimEnd('/')
        val rawQuery = if (noFragment.contains('?')) noFragment.substringAfter('?') else ""

        val pairs = parseQuery(rawQuery) ?: return Command.Invalid
        val features = pairs.filter { it.first == "feature" }.map { it.second.trim() }
        return when (normalizedPath.lowercase(Locale.ROOT)) {
            "/force" -> {
                val values = pairs.filter { it.first == "value" }.map { it.second }
                buildCommand(features, values, pairs)
            }

            "/clear" -> when {
                features.isEmpty() -> Command.Clear(featureKey = null)
                features.size == 1 && features[0].isNotEmpty() -> Command.Clear(featureKey = features[0])
                else -> Command.Invalid
            }

            else -> Command.Invalid
        }
    }

    /** Pairing + key/value validation. Pairs are positional; feature keys
     *  must be non-empty and unique, and every value must be JSON with a
     *  GBValue form. */
    fun buildCommand(
        features: List<String>,
        values: List<String>,
        pairs: List<Pair<String, String>>,
    ): Command {
        if (features.isEmpty() || features.size != values.size) return Command.Invalid
        if (features.size > MAX_PAIRS) return Command.Invalid
        if (features.any { it.isEmpty() }) return Command.Invalid
        if (features.toSet().size != features.size) return Command.Invalid
        val parsedValues = values.map { raw ->
            val json = runCatching { Json.parseToJsonElement(raw) }.getOrNull()
                ?: return Command.Invalid
            // Structural validity == constructible GBValue.
            if (toGBValue(json) == null) return Command.Invalid
            json.toString() // canonical re-serialisation for display + storage
        }
        // Last-wins: a later `only` token overrides an earlier one.
        val onlyToken = pairs.lastOrNull { it.first == "only" }?.second?.trim()?.lowercase(Locale.ROOT)
        val only = onlyToken == "1" || onlyToken == "true"
        return Command.Force(features.zip(parsedValues), only)
    }

    /** Splits a raw query on `&` and URL-decodes each key and value;
     *  null when any token fails to decode. */
    fun parseQuery(query: String): List<Pair<String, String>>? = runCatching {
        query.split('&').filter { it.isNotEmpty() }.map { token ->
            URLDecoder.decode(token.substringBefore('='), "UTF-8") to
                if (token.contains('=')) URLDecoder.decode(token.substringAfter('='), "UTF-8") else ""
        }
    }.getOrNull()

    /** Parses a raw JSON payload into a GBValue; null when it is not valid
     *  JSON or has no GBValue form. */
    fun parseValue(raw: String): GBValue? =
        runCatching { toGBValue(Json.parseToJsonElement(raw)) }.getOrNull()

    fun toGBValue(json: JsonElement): GBValue? = when (json) {
        is JsonNull -> GBNull
        is JsonPrimitive -> when {
            json.isString -> GBString(json.content)
            json.booleanOrNull != null -> GBBoolean(json.boolean)
            json.longOrNull != null -> GBNumber(json.long)
            json.content.toDoubleOrNull() != null -> GBNumber(json.double)
            else -> null
        }

        is JsonObject -> json.entries
            .associate { (key, value) -> key to (toGBValue(value) ?: return null) }
            .let(::GBJson)
        is JsonArray -> null
    }

    /**
     * The persisted debug-session object. Wire format:
     * `{"overrides":{"KEY":"<raw JSON payload>"},"only":bool}`.
     */
    data class State(
        val overrides: Map<String, String> = emptyMap(),
        val only: Boolean = false,
    ) {
        /** Applies one command to the state. */
        fun apply(command: Command): State = when (command) {
            is Command.Force -> if (command.only) {
                // ONLY replaces the rest of the overrides instead of merging.
                State(command.pairs.toMap(), only = true)
            } else {
                State(overrides + command.pairs, only)
            }

            is Command.Clear -> if (command.featureKey == null) {
                State()
            } else {
                copy(overrides = overrides - command.featureKey)
            }

            Command.Invalid -> this
        }

        fun encode(): String = JsonObject(
            mapOf(
                "overrides" to JsonObject(overrides.mapValues { JsonPrimitive(it.value) }),
                "only" to JsonPrimitive(only),
            )
        ).toString()

        companion object {
            /** Corruption fallback = not forced. Individual unparseable
             *  payloads are dropped. */
            fun decode(stored: String?): State {
                if (stored.isNullOrBlank()) return State()
                return runCatching {
                    val obj = Json.parseToJsonElement(stored).jsonObject
                    State(
                        overrides = obj["overrides"]?.jsonObject.orEmpty()
                            .mapValues { it.value.jsonPrimitive.content }
                            .filterValues { parseValue(it) != null },
                        only = obj["only"]?.jsonPrimitive?.booleanOrNull ?: false,
                    )
                }.getOrDefault(State())
            }
        }

        /** key -> parsed GBValue, unparseable payloads dropped. With
         *  `only`, every default without an override is forced to its
         *  default value as well. */
        fun forcedFeatures(defaults: Map<String, GBValue?>): Map<String, GBValue> =
            (if (only) {
                defaults.mapNotNull { (key, value) ->
                    if (key in overrides) null else key to (value ?: GBNull)
                }.toMap()
            } else emptyMap()) + overrides.mapNotNull { (feature, raw) ->
                parseValue(raw)?.let { feature to it }
            }.toMap()

        /** `true` when isolation is on and the key has no override. */
        fun isIsolated(featureKey: String): Boolean = only && featureKey !in overrides
    }
}
