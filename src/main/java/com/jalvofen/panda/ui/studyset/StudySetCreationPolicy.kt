/*
 * Checks and builds study-set creation requests and reads the server's replies. body validates the
 * input with require and then builds the Gson request object. response unwraps the reply envelope
 * into its data element, or throws StudySetCreationError with a reason code. matches decides
 * whether an existing deck belongs to an attempt by pairing its resources one to one. defaultName
 * and limitedName build display names capped at 62 code points, and fileType maps a file extension
 * to a type and a byte limit.
 */
package com.jalvofen.panda.ui.studyset

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URI

object StudySetCreationPolicy {
    const val MAX_IMAGES = 30
    const val MAX_PAGES = 50
    val entrances = setOf("flashcards", "quiz", "guide")
    val purposes = listOf("exam_prep", "homework", "understand", "memorization", "general_review", "other")

    fun defaultName(fileName: String): String {
        // For example, "my__lecture-notes.pdf" becomes "my lecture notes". The length check below
        // counts UTF-16 chars after truncation, so a result shorter than 3 gives "".
        val stem = fileName.substringBeforeLast('.')
            .replace(Regex("[-_]+"), " ")
            .trim()
            .replace(Regex("\\s+"), " ")
        val name = limitedName(stem)
        return if (name.length >= 3) name else ""
    }

    fun fileType(name: String): Pair<String, Long> {
        // A name without a dot has an empty extension, so it falls to the else branch and throws.
        val extension = name.substringAfterLast('.', "").lowercase()
        val type = when (extension) {
            "pdf" -> "PDF"
            "doc", "docx" -> "WORD"
            "ppt", "pptx" -> "PPT"
            "apkg" -> "QUIZLET"
            else -> throw IllegalStateException("UNSUPPORTED_TYPE")
        }
        // Word and apkg files get 10 MiB (10485760 bytes) and the others 500 MiB (524288000
        // bytes).
        val limit = if (extension in setOf("doc", "docx", "apkg")) 10L else 500L
        return type to limit * 1024 * 1024
    }

    // Accepts either a JSON array or a comma-separated string; null if absent or unparsable.
    fun parsePageIndexes(row: JsonObject): List<Int>? {
        // For a string value, "1,2" gives [1, 2], but "1, 2" fails on " 2" and the whole result
        // becomes null.
        val value = row.get("selectedPageIndex") ?: return null
        return runCatching {
            if (value.isJsonArray) value.asJsonArray.map { it.asInt }
            else value.asString.split(',').map { it.toInt() }
        }.getOrNull()
    }

    fun body(input: StudySetCreationInput): JsonObject {
        require(input.entrance in entrances && input.name.trim().isNotEmpty())
        // The trimmed name is capped at 62 code points, the same cap limitedName applies.
        require(input.name.trim().codePointCount(0, input.name.trim().length) <= 62)
        require(input.purposes.all { it in purposes })
        require(input.resources.size in 1..MAX_IMAGES)

        val resources = JsonArray()
        input.resources.forEach { resource ->
            require(resource.name.isNotBlank() && URI(resource.url).scheme == "https")
            require(resource.type in setOf("PDF", "WORD", "PPT", "QUIZLET", "IMAGE"))
            val item = JsonObject().apply {
                addProperty("name", resource.name)
                addProperty("type", resource.type)
                addProperty("url", resource.url)
            }
            if (resource.type == "PDF") {
                // Pages are zero-based, and duplicates are dropped before sorting. For example,
                // [3, 1, 3] with pageCount 4 becomes [1, 3]; index 4 would fail the check below.
                val pages = resource.pages.orEmpty().distinct().sorted()
                val count = resource.pageCount
                require(pages.size in 1..MAX_PAGES && count != null && pages.all { it in 0 until count })
                item.add("selectedPageIndex", JsonArray().also { array -> pages.forEach { array.add(it) } })
            }
            resources.add(item)
        }

        return JsonObject().apply {
            addProperty("name", input.name.trim())
            addProperty("style", """{"color":"#007AFF"}""")
            if (input.purposes.isNotEmpty()) add("purposes", JsonArray().also { array -> input.purposes.forEach(array::add) })
            // The guide entrance is sent with no createEntrance property at all.
            if (input.entrance != "guide") addProperty("createEntrance", input.entrance)
            add("resources", resources)
        }
    }

    fun response(status: Int, raw: String): JsonElement {
        // An HTTP 401 is reported before the body is parsed, so an unreadable 401 body still
        // yields UNAUTHORIZED.
        if (status == 401) throw StudySetCreationError("UNAUTHORIZED")
        val envelope = runCatching { JsonParser.parseString(raw).asJsonObject }.getOrElse { throw StudySetCreationError("INVALID_RESPONSE") }
        // A code that is missing, null or not an integer is treated as INVALID_RESPONSE.
        val code = runCatching { envelope["code"]?.asInt }.getOrElse { throw StudySetCreationError("INVALID_RESPONSE") }
            ?: throw StudySetCreationError("INVALID_RESPONSE")
        if (code == 401) throw StudySetCreationError("UNAUTHORIZED")
        val detail = runCatching { envelope.getAsJsonArray("errors")?.firstOrNull()?.asJsonObject?.get("detail")?.asString }.getOrNull()
        // The order of these checks matters. EXCEED_LIMIT applies only with a nonzero code, and a
        // code of 0 with a non-2xx status, such as 500, still gives REQUEST_FAILED.
        if (code != 0 && detail == "EXCEED_LIMIT") throw StudySetCreationError("EXCEED_LIMIT")
        if (code != 0 || status !in 200..299) throw StudySetCreationError("REQUEST_FAILED")
        // Both a missing data field and a JSON null are rejected.
        return envelope["data"]?.takeUnless { it.isJsonNull } ?: throw StudySetCreationError("INVALID_RESPONSE")
    }

    fun matches(deck: JsonObject, attempt: StudySetCreationAttempt): Boolean {
        // A deck that has a non-null ownerInfo is never treated as a match.
        if (deck.has("ownerInfo") && !deck.get("ownerInfo").isJsonNull) return false
        val resources = deck.get("resources")?.takeIf { it.isJsonArray }?.asJsonArray ?: return false
        // IMAGE resources with children are flattened into one IMAGE entry per child.
        val actual = resources.flatMap { item ->
            val obj = item.asJsonObject
            if (obj["resourceType"]?.asString == "IMAGE" && obj["children"]?.isJsonArray == true) {
                obj.getAsJsonArray("children").map { child -> child.asJsonObject.deepCopy().also { it.addProperty("resourceType", "IMAGE") } }
            } else listOf(obj)
        }.toMutableList()
        // The counts are compared after flattening, so an IMAGE entry with three children counts
        // as three resources.
        if (actual.size != attempt.input.resources.size) return false
        attempt.input.resources.forEach { expected ->
            val index = actual.indexOfFirst { candidate ->
                candidate["originUrl"]?.asString == expected.url && candidate["resourceType"]?.asString == expected.type &&
                    (expected.type != "PDF" || parsePageIndexes(candidate) == expected.pages.orEmpty().distinct().sorted())
            }
            if (index < 0) return false
            // Removing the matched entry means each expected resource, duplicates included, must
            // claim its own entry in the deck.
            actual.removeAt(index)
        }
        return true
    }

    fun limitedName(name: String): String =
        String(name.codePoints().limit(62L).toArray(), 0, minOf(62, name.codePointCount(0, name.length)))
}
