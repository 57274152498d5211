/*
 * Stand-in for the app's flashcards/learning server (FLASHCARDS_API_URL): decks, their cards,
 * upload grants, exam plans and the course search. Every call but the course search needs the
 * caller's ID token (the app sends one to the search when it has one); answers are
 * {"code": 0 on success, "message", "data", "timestamp"[, "pagination"]}.
 */
package com.jalvofen.panda.standin.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.time.Instant
import java.util.UUID

internal object FlashcardsRoutes {

    /** The courses the exam-plan search knows. */
    private val courses = listOf(
        "AP Calculus AB", "AP Calculus BC", "AP Statistics", "AP Biology", "AP Chemistry", "AP Physics 1",
        "SAT Math", "ACT Math", "GCSE Mathematics", "A-Level Mathematics", "IB Mathematics", "Algebra 1", "Algebra 2",
        "Geometry", "Precalculus", "Linear Algebra", "Organic Chemistry", "General Physics", "Microeconomics",
    )

    fun handle(call: StandInCall, state: StandInState) {
        if (ApiRoutes.uploads(call, state)) return
        val uid = call.bearer(state)
        // A first-run user searches before having an account, so no token is needed here.
        if (call.method == "GET" && call.path == "/v3/exam-predictions/course/search" && uid != StandInCall.INVALID) return courseSearch(call)
        if (uid == null || uid == StandInCall.INVALID) return reply(call, null, 401, "Unauthorized", http = 401)
        val id = Regex("/v[0-9]+/(?:decks|exam-predictions/pub)/([0-9]+).*").matchEntire(call.path)?.groupValues?.get(1)?.toLong()
        val deck = id?.let { state.decks[it] }?.takeIf { it.get("ownerUid").asString == uid }
        when {
            call.method == "GET" && call.path == "/v8/decks/list" -> list(call, state, uid)
            call.method == "POST" && call.path == "/v5/decks" -> reply(call, mapOf("id" to create(call, state, uid)))
            call.method == "GET" && call.path.matches(Regex("/v6/decks/[0-9]+")) ->
                if (deck != null) reply(call, view(deck)) else reply(call, null, 404, "deck not found")
            call.method == "GET" && call.path == "/v2/cards" -> {
                val owned = state.decks[call.query["deckId"]?.toLongOrNull()]?.takeIf { it.get("ownerUid").asString == uid }
                    ?: return reply(call, null, 404, "deck not found")
                reply(call, mapOf("cards" to owned.get("cards")))
            }
            call.method == "DELETE" && call.path.startsWith("/v1/decks/") ->
                if (deck != null && state.decks.remove(id) != null) reply(call, null) else reply(call, null, 404, "deck not found")
            call.method == "DELETE" && call.path.startsWith("/v1/exam-predictions/pub/") -> {
                val plan = state.examPreps[id]?.takeIf { it.get("ownerUid").asString == uid }
                if (plan != null && state.examPreps.remove(id) != null) reply(call, null) else reply(call, null, 404, "plan not found")
            }
            call.method == "PATCH" && call.path.matches(Regex("/v1/decks/[0-9]+/tag")) -> {
                deck ?: return reply(call, null, 404, "deck not found")
                deck.addProperty("tag", call.str("tag") ?: "ACTIVE"); reply(call, view(deck))
            }
            call.method == "POST" && call.path == "/v1/upload/batch-presigned-url" -> {
                val base = "https://${StandInBackend.UPLOAD_HOST}/upload"
                reply(call, mapOf("urls" to call.json?.getAsJsonArray("files")?.map { file ->
                    val name = file.asJsonObject.get("fileName")?.asString.orEmpty()
                    val key = "${UUID.randomUUID()}-$name"
                    mapOf("fileName" to name, "uploadUrl" to "$base/$key", "fileUrl" to "$base/$key")
                }.orEmpty()))
            }
            // Generating study content is for members only.
            call.method == "POST" && call.path.matches(Regex("/v1/decks/[0-9]+/generate-content")) -> {
                deck ?: return reply(call, null, 404, "deck not found")
                if (!state.isPaid(uid)) return reply(call, null, 403, "Membership required", http = 403)
                val cards = deck.getAsJsonArray("cards")
                deck.addProperty("studyGuide", cards.joinToString("\n") { card ->
                    card.asJsonObject.let { "• ${it.get("front").asString}: ${it.get("back").asString}" }
                })
                reply(call, view(deck))
            }
            else -> reply(call, null, 404, "not found: ${call.method} ${call.path}", http = 404)
        }
    }

    /** Up to ten known courses whose names hold every word searched for. */
    private fun courseSearch(call: StandInCall) {
        val words = call.query["keywords"].orEmpty().lowercase().split(' ').filter { it.isNotBlank() }
        reply(call, courses.filter { name -> words.all { it in name.lowercase() } }.take(10)
            .mapIndexed { index, name -> mapOf("id" to index + 1, "name" to name) })
    }

    private fun reply(call: StandInCall, data: Any?, code: Int = 0, message: String = "success", http: Int = 200, pagination: Any? = null) =
        call.json(http, JsonObject().apply {
            addProperty("code", code)
            addProperty("message", message)
            add("data", StandInBackend.toJson(data))
            addProperty("timestamp", Instant.now().toString())
            pagination?.let { add("pagination", StandInBackend.toJson(it)) }
        })

    private fun list(call: StandInCall, state: StandInState, uid: String) {
        val tag = call.query["tag"] ?: "ACTIVE"
        val keywords = call.query["keywords"]?.lowercase()
        val mine = state.decks.values.filter { deck ->
            deck.get("ownerUid").asString == uid && deck.get("tag").asString == tag &&
                (keywords == null || keywords in deck.get("name").asString.lowercase())
        }.sortedByDescending { it.get("id").asLong }.map(::view) +
            state.examPreps.values.filter { it.get("ownerUid").asString == uid && tag == "ACTIVE" }.map(::view)
        val limit = call.query["limit"]?.toIntOrNull()?.coerceIn(1, 100) ?: 20
        val page = call.query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val pages = (mine.size + limit - 1) / limit
        reply(call, mapOf("decks" to mine.drop((page - 1) * limit).take(limit), "sharedWithMe" to emptyList<Any>()),
            pagination = mapOf("page" to page, "limit" to limit, "total" to mine.size, "totalPages" to pages,
                "hasNext" to (page < pages), "hasPrev" to (page > 1)))
    }

    /** A deck made from the materials sent: one card per resource, naming what it holds. */
    private fun create(call: StandInCall, state: StandInState, uid: String): Long {
        val body = call.json ?: JsonObject()
        val id = state.newId()
        val now = Instant.now().toString()
        val resources = JsonArray()
        val cards = JsonArray()
        body.getAsJsonArray("resources")?.forEachIndexed { index, element ->
            val resource = element.asJsonObject
            val url = resource.get("url")?.asString.orEmpty()
            val stored = state.uploads[url.substringAfter("/upload/", "")]
            resources.add(JsonObject().apply {
                addProperty("id", index + 1)
                addProperty("name", resource.get("name")?.asString)
                addProperty("resourceType", resource.get("type")?.asString)
                addProperty("originUrl", url)
                resource.get("selectedPageIndex")?.let { add("selectedPageIndex", it) }
            })
            cards.add(JsonObject().apply {
                addProperty("id", id * 100 + index + 1)
                addProperty("front", resource.get("name")?.asString)
                addProperty("back", "${resource.get("type")?.asString} · ${stored?.second?.size ?: 0} bytes")
                addProperty("status", "NEW")
            })
        }
        state.decks[id] = JsonObject().apply {
            addProperty("id", id)
            addProperty("ownerUid", uid)
            addProperty("name", body.get("name")?.asString ?: "Study set $id")
            body.get("purposes")?.let { add("purposes", it) }
            addProperty("tag", "ACTIVE")
            addProperty("source", "")
            addProperty("createAt", now)
            addProperty("updateAt", now)
            add("resources", resources)
            add("cards", cards)
            addProperty("cardCount", cards.size())
        }
        return id
    }

    /** The deck as the server shows it: without the owner field, ownerInfo null for one's own deck. */
    private fun view(deck: JsonObject): JsonElement = deck.deepCopy().apply {
        remove("ownerUid")
        add("ownerInfo", null)
    }
}
