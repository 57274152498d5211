package com.jalvofen.panda.ui.studyset

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Reduces a generation-detail JSON object and an extensions JSON array to one-line text summaries
 * of status counts. Statuses outside a fixed set collapse to UNKNOWN, and each array read is
 * capped at 500 elements. Any exception yields a fixed fallback string, so callers get a string
 * instead of an error. Counts go into sorted maps, which keeps the key order in the output stable.
 */
object StudySetGenerationDiagnostics {
    private val KNOWN_STATUSES = setOf(
        "CREATED",
        "PENDING",
        "PROCESSING",
        "READY",
        "DONE",
        "FAIL",
        "NONE",
        "NOT_GENERATED"
    )

    private fun normalizeStatus(value: JsonElement?): String {
        // asString throws for objects, arrays and JSON null, and runCatching maps those cases to
        // UNKNOWN. A number such as 5 reads as "5", which is not in the set, so it also becomes
        // UNKNOWN.
        val status = runCatching { value?.asString }.getOrNull()
        return status?.takeIf(KNOWN_STATUSES::contains) ?: "UNKNOWN"
    }

    private fun optionFlag(options: JsonObject?, key: String): String {
        val value = options?.get(key)
        // Only real JSON booleans count. The string "true", a number or a missing key all give
        // "unknown".
        return if (value?.isJsonPrimitive == true && value.asJsonPrimitive.isBoolean) {
            value.asBoolean.toString()
        } else {
            "unknown"
        }
    }

    /**
     * Joins pairs in map order. For example, {FAIL=1, READY=2} gives "FAIL:1,READY:2", and an
     * empty map gives "".
     */
    private fun Map<String, Int>.describeEntry(): String = entries.joinToString(",") { "${it.key}:${it.value}" }

    fun summary(data: JsonElement?): String {
        return runCatching {
            // A null or non-object input returns the fallback from the runCatching lambda
            // directly.
            val detail = data?.takeIf { it.isJsonObject }?.asJsonObject ?: return@runCatching "generation=UNKNOWN"
            val resourceCounts = sortedMapOf<String, Int>()
            val resources = detail.get("resources")?.takeIf { it.isJsonArray }?.asJsonArray
            // Each resource contributes its children's statuses, or its own status when it has no
            // children array. An empty children array contributes nothing. For example, one
            // resource with children READY, FAIL, READY plus a childless resource with status DONE
            // give DONE:1,FAIL:1,READY:2. Both caps together allow up to 250,000 rows.
            resources?.asSequence()?.take(500)?.forEach resource@{ resource ->
                if (!resource.isJsonObject) return@resource
                val root = resource.asJsonObject
                val topicRows = root.get("children")
                    ?.takeIf { it.isJsonArray }
                    ?.asJsonArray
                    ?.asSequence()
                    ?.take(500)
                    ?.toList()
                    ?: listOf(root)
                topicRows.forEach { topic ->
                    val status = if (topic.isJsonObject) normalizeStatus(topic.asJsonObject.get("status")) else "UNKNOWN"
                    resourceCounts[status] = (resourceCounts[status] ?: 0) + 1
                }
            }
            val options = detail.get("generationOptions")?.takeIf { it.isJsonObject }?.asJsonObject
            val guide = detail.get("studyGuide")?.takeIf { it.isJsonObject }?.asJsonObject
            "deck=${normalizeStatus(detail.get("status"))} guide=${normalizeStatus(guide?.get("status"))} " +
                "resources=${resourceCounts.describeEntry()} " +
                "flashcard=${optionFlag(options, "flashcard")} question=${optionFlag(options, "question")}"
        }.getOrDefault("generation=UNKNOWN")
    }

    fun extensions(data: JsonElement?): String {
        return runCatching {
            val values = data?.takeIf { it.isJsonArray }?.asJsonArray ?: return@runCatching "extensions=UNKNOWN"
            val counts = sortedMapOf<String, Int>()
            values.asSequence().take(500).forEach { value ->
                val extension = value.takeIf { it.isJsonObject }?.asJsonObject
                // A missing or non-object field counts as UNKNOWN. For example, {cardStatus:
                // READY} with no quizStatus is counted under READY/UNKNOWN, and a non-object
                // element is counted under UNKNOWN/UNKNOWN.
                val key = "${normalizeStatus(extension?.get("cardStatus"))}/" +
                    normalizeStatus(extension?.get("quizStatus"))
                counts[key] = (counts[key] ?: 0) + 1
            }
            "extensions=${counts.describeEntry()}"
        }.getOrDefault("extensions=UNKNOWN")
    }
}
