/*
 * Stand-in for the app's server: the API (BASE_API_URL) and purchase-info (PURCHASE_INFO_API_URL)
 * endpoints, under /solveNowServer, plus the presigned upload URLs and generated media pages.
 * Answers are ApiResponse envelopes ({"statusCode", "message", "data"}) or line streams.
 */
package com.jalvofen.panda.standin.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalvofen.panda.standin.backend.StandInBackend.Companion.envelope
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID

internal object ApiRoutes {

    /** Coins each scene grants: the first rewarded ad of a day, and the later ones. */
    private val COIN_SCENES = mapOf("first_rewarded" to 75, "rewarded" to 25)

    fun handle(call: StandInCall, state: StandInState) {
        if (uploads(call, state)) return
        val auth = call.bearer(state)
        // A token that is sent must be good, wherever it is sent.
        if (auth == StandInCall.INVALID) return unauthorized(call)
        val path = call.path.removePrefix("/solveNowServer")
        val ok = { data: Any? -> call.json(200, envelope(data)) }
        val device = call.str("deviceId") ?: call.header("deviceId").orEmpty()
        when (path) {
            "", "/" -> call.send(200, ByteArray(0), "text/plain")
            // ---- user ----
            "/user/userInfo/v1.0" -> ok(user(state, device))
            "/user/info/v1.1" -> { user(state, device).merge(call.json?.let(::asUserInfo)); ok(null) }
            "/user/pushToken/v1.0" -> { state.pushTokens[device] = call.json ?: JsonObject(); ok(null) }
            "/user/feedback/v1.0", "/user/feedbackImg/v1.0", "/question/feedback/v1.0" -> {
                state.feedback += call.json ?: JsonObject(); ok(null)
            }
            "/question/askMore/feedback/v1.0" -> {
                state.feedback += call.json ?: JsonObject(); ok(mapOf("received" to state.feedback.size))
            }
            // ---- coins and diamonds ----
            "/balance/coins/v1.0" -> {
                val add = call.json?.let { it.get("coins") ?: it.get("coinNumber") ?: it.get("number") }?.asInt ?: 1
                ok(mapOf("coins" to state.coins.merge(device, add, Int::plus)))
            }
            // Added by scene, at the scene's rate; a request uuid is booked once (the app resends it on retry).
            "/balance/coins/add/v1.0" -> {
                val fresh = call.str("uuid")?.let { state.coinGrants.add(it) } ?: true
                val add = if (fresh) COIN_SCENES[call.str("scene")] ?: 0 else 0
                ok(mapOf("coins" to state.coins.merge(device, add, Int::plus)))
            }
            "/user/coinsInfo/v1.0", "/balance/diamondBalance/v1.0" ->
                ok(mapOf("coins" to (state.coins[device] ?: 0), "diamonds" to (state.coins[device] ?: 0)))
            "/user/coinsModel/v1.0" -> ok(mapOf("coinsModel" to true, "coins" to (state.coins[device] ?: 0)))
            "/consume/diamondRule/v1.0" -> ok(mapOf("solveCost" to 1, "reAnswerCost" to 1))
            "/consume/userPurchList/v1.0" -> ok(listOf(100, 500, 1200).map {
                mapOf("productId" to "diamonds_$it", "price" to it / 100.0, "currency" to "USD", "diamond" to it, "oneTimeOnly" to 0)
            })
            "/purch/checkIsClaimable/v1.0" -> {
                val paid = state.isPaid(device)
                ok(mapOf("gems" to (state.coins[device] ?: 0), "nextGrantGemsTime" to 0, "nextGrantGems" to if (paid) 10 else 0,
                    "isCancel" to false, "isClaimable" to paid, "expireTimeStamp" to (state.paidUntil[device] ?: 0L).toString()))
            }
            "/consume/commentRewards/v1.0" -> {
                val given = if (call.method == "POST") state.commentRewards.putIfAbsent(device, 3) == null else false
                ok(mapOf("rewards" to if (given) 3 else 0, "claimed" to if (state.commentRewards.containsKey(device)) 1 else 0))
            }
            // Store purchases cannot be checked here, so they stay unverified unless a test paid.
            "/purch/verify/v1.0", "/purch/buyDiamonds/v1.0" ->
                if (state.isPaid(device)) ok(mapOf("isExpired" to false, "expiredTimestamp" to state.paidUntil[device], "period" to 30.0))
                else call.json(200, envelope(null, 402, "purchase could not be verified"))
            "/v1.0/purch/qonversion/sync" -> {
                val uid = auth ?: return unauthorized(call)
                ok(mapOf("result" to if (state.isPaid(uid)) "BACKEND_ENTITLEMENT_PRESENT" else "UNKNOWN",
                    "retryable" to false, "retryAfterSeconds" to 0))
            }
            // ---- questions ----
            "/question/checkQuestionComplete/v1.0" -> {
                val text = call.str("questionText").orEmpty().trim()
                ok(when {
                    text.split(Regex("\\s+")).count { it.isNotEmpty() } < 2 -> 3
                    Regex("\\.\\.\\.|_{2,}|□|\\?\\?").containsMatchIn(text) -> 2
                    else -> 1
                })
            }
            "/question/moreQuestionFennevanClass/v1.0" -> {
                val text = (call.str("questionText") ?: call.str("question")).orEmpty().trim()
                ok(if (text.isEmpty()) emptyList() else listOf("Solve: $text", "Explain: $text", "Check: $text"))
            }
            "/question/questionScan/v1.0" -> {
                val (name, bytes) = call.file() ?: ("" to ByteArray(0))
                val text = StandInAnswers.ocr(name, bytes)
                    ?: return call.json(200, envelope(null, 4001, "no question found in the photo"))
                val question = newQuestion(state, call.str("questionId"), text, name)
                ok(mapOf("questionId" to question.id, "questionText" to text, "pictureKey" to store(state, name, bytes),
                    "questionCategory" to "science", "subject" to "math", "realSubject" to "math",
                    "language" to (call.str("language") ?: "en"), "isImageSolve" to true))
            }
            "/question/questionAnwser/v1.3" -> {
                val (name, bytes) = call.file() ?: ("" to ByteArray(0))
                val text = call.str("questionText") ?: StandInAnswers.ocr(name, bytes).orEmpty()
                val question = newQuestion(state, call.str("questionId"), text, name)
                val answerId = call.str("answerId") ?: UUID.randomUUID().toString()
                answer(state, question, call, answerId)
                ok(mapOf("questionId" to question.id, "answerId" to answerId))
            }
            "/report/question/picture/cut/v1.0" ->
                ok(call.parts.filterValues { it.fileName != null }.mapValues { (_, part) -> store(state, part.fileName!!, part.bytes) })
            "/v10/question/buildPreUploadUrl" -> {
                val base = "http://${call.header("Host")}"
                ok(call.json?.getAsJsonArray("files").orEmpty().map { file ->
                    val name = file.asJsonObject.get("fileName")?.asString.orEmpty()
                    val key = "${UUID.randomUUID()}-$name"
                    mapOf("fileName" to name, "url" to "$base/upload/$key", "fileUploadUrl" to "$base/upload/$key",
                        "cdnUrl" to "$base/upload/$key", "originalUrl" to "$base/upload/$key", "contentType" to contentType(name))
                })
            }
            "/v10/question/status" -> ok(call.json?.getAsJsonArray("questions").orEmpty().mapNotNull { key ->
                val questionId = key.asJsonObject.get("questionId")?.asString
                val question = state.questions[questionId] ?: return@mapNotNull null
                val answerId = key.asJsonObject.get("answerId")?.asString
                status(question, answerId?.let { question.answers[it] }, answerId)
            })
            "/question/info/v2.0" -> {
                val question = state.questions[call.str("questionId")]
                val solution = question?.answers?.get(call.str("answerId")) ?: question?.answers?.values?.firstOrNull()
                ok(mapOf("answerStatus" to if (solution != null) 1 else 0, "answerJsonObject" to solution?.let {
                    mapOf("questions" to listOf(mapOf("question" to it.question, "steps" to it.steps.map { (t, c) -> "$t: $c" })),
                        "finalAnswer" to it.answer)
                }))
            }
            "/v1/question/fast/references" -> ok(mapOf("status" to "success", "references" to
                solutionOf(state, call)?.steps?.mapIndexed { i, (title, _) -> mapOf("index" to i + 1, "title" to title) }.orEmpty()))
            "/question/html/video/generator", "/question/html/cover/generator" -> {
                val id = call.str("questionId").orEmpty()
                val base = "http://${call.header("Host")}/media"
                ok(mapOf("htmlVideoStatus" to "success", "htmlVideoUrl" to "$base/video/$id.html",
                    "htmlVideoCoverStatus" to "success", "htmlVideoCoverUrl" to "$base/cover/$id.html"))
            }
            "/question/visuals/generator" -> ok(mapOf("htmlImageStatus" to if (solutionOf(state, call) != null) "success" else "failed"))
            // ---- streams ----
            "/v9/question/solve", "/v9/question/reSolve", "/v9/question/model/solve" -> solveV9(call, state)
            "/v10/question/solve", "/v10/question/resolve", "/v10/question/modelSolve" -> {
                val question = newQuestion(state, call.str("questionId"), call.str("questionText").orEmpty(), null)
                call.stream(StandInAnswers.v2Stream(answer(state, question, call)))
            }
            "/question/AITutor/v1.2" -> { tutor(call, state); ok(null) }
            "/question/AITutor/v1.3" -> {
                val (reply, connected) = tutor(call, state)
                call.stream(StandInAnswers.tutorStream(reply, connected))
            }
            "/question/AITutorStatus/v1.0" -> ok(call.json?.getAsJsonArray("askTime").orEmpty().mapNotNull { element ->
                val askTime = element.asLong
                val (text, reply) = state.tutor[askTime] ?: return@mapNotNull null
                mapOf("messageType" to 2, "askTime" to askTime, "requestStatus" to 200, "nativeStatus" to 2, "dialogueText" to text,
                    "answer" to reply, "responseTime" to System.currentTimeMillis(), "requestTime" to askTime)
            })
            // ---- purchase-info server ----
            "/user/roleAndGrade/v1.0" -> {
                val uid = auth ?: return unauthorized(call)
                user(state, uid).merge(call.json); ok(null)
            }
            "/tutor/stt" -> {
                auth ?: return unauthorized(call)
                val audio = runCatching { Base64.getDecoder().decode(call.str("audioBase64")) }.getOrNull()
                    ?: return call.json(400, envelope(null, 400, "audioBase64 missing"))
                ok(mapOf("text" to StandInAnswers.transcript(audio)))
            }
            // Exam material: the picked image ("image") or document ("files") is kept and served back under /upload/.
            "/common/files/upload" -> {
                auth ?: return unauthorized(call)
                val (name, bytes) = call.file()?.takeIf { call.str("scenario") == "exam-files" && it.second.isNotEmpty() }
                    ?: return call.json(400, envelope(null, 400, "file missing"))
                ok(mapOf("fileName" to name, "fileUrl" to "http://${call.header("Host")}/upload/${store(state, name, bytes)}"))
            }
            // The exam-prep packages on offer; epInfo names the caller's own plan for a package.
            "/ep/packages/catalog" -> {
                val uid = auth ?: return unauthorized(call)
                ok(examPackages.map { (code, name) ->
                    val plan = state.examPreps.values.firstOrNull { it.get("ownerUid").asString == uid && it.get("packageId")?.asString == code }
                    mapOf("packageId" to code, "displayName" to name, "examCode" to code,
                        "epInfo" to plan?.let { mapOf("epId" to it.get("epId"), "packageId" to code, "status" to it.get("status")) },
                        "contentSummary" to mapOf("videoLessonCount" to 40, "practiceQuestionCount" to 1500))
                })
            }
            "/login/qrData/v1.0" -> qrExchange(call, state)
            "/login/success/v1.0" -> {
                val code = state.qrCodes[call.str("qrCodeId")] ?: return call.json(200, envelope(null, 507, "invalid"))
                code.used = true; ok(null)
            }
            // Speech service tokens, for the app's speech recognizer; the key must be sent.
            "/api/v1/stt-token" ->
                if (call.header("x-api-key").isNullOrBlank()) unauthorized(call)
                else call.json(200, StandInBackend.toJson(mapOf("token" to "stt-${UUID.randomUUID()}", "region" to "local")))
            else -> when {
                // No experiments run on this server, so every feature keeps its default.
                path.startsWith("/v1/experiments") -> call.json(200, StandInBackend.toJson(mapOf("status" to 200, "features" to emptyMap<String, Any>())))
                // A follow-up question on a solved problem (or one of its steps), streamed like the tutor's.
                Regex(".*/askMore(/v[0-9.]+)?").matches(path) -> {
                    val answers = state.questions[call.str("questionId")]?.answers
                    val solved = answers?.get(call.str("answerId")) ?: answers?.values?.firstOrNull()
                    val subject = solved?.question ?: call.str("questionText").orEmpty()
                    val step = call.str("stepTitle")?.takeIf { it.isNotBlank() }?.let { "step \"$it\" of " }.orEmpty()
                    val turn = (call.json?.getAsJsonArray("history")?.size() ?: 0) / 2 + 1
                    val reply = StandInAnswers.tutorReply(call.str("askContent").orEmpty(), turn)
                    call.stream(StandInAnswers.tutorStream(
                        "About $step\"$subject\"${solved?.let { " (answer ${it.answer})" }.orEmpty()}: $reply", true))
                }
                else -> purchase(call, state, path, ok)
            }
        }
    }

    /** The exam-prep packages, by exam code. */
    private val examPackages = listOf("SAT" to "SAT", "AP_CALCULUS_AB" to "AP Calculus AB 2025", "AP_BIOLOGY" to "AP Biology 2025", "GCSE_MATHS" to "GCSE Mathematics")

    private fun unauthorized(call: StandInCall) = call.json(401, envelope(null, 401, "Unauthorized"))

    /** Purchase info and web-subscription (SP) changes. */
    private fun purchase(call: StandInCall, state: StandInState, path: String, ok: (Any?) -> Unit) {
        when (path) {
            "/purch/purchaseInfo/v2.0" -> {
                val uid = call.str("deviceId").orEmpty()
                val until = state.paidUntil[uid]
                // A paid membership is a web (SP) subscription, named as the cancel/reactivate calls below expect.
                ok(if (until != null && until > System.currentTimeMillis()) mapOf("subscribePlan" to 4, "examSubscribePlan" to 0,
                    "unlimitedInfo" to mapOf("period" to 28.0, "isCancelled" to (uid in cancelled), "expiresTime" to until,
                        "paymentMethod" to "androidSp", "spSubscriptionIds" to listOf("sp_$uid")))
                else mapOf("subscribePlan" to 0, "examSubscribePlan" to 0))
            }
            // The web-checkout plans on offer.
            "/sp/products/v1.0" -> ok(listOf(Triple("monthly", 9.99, 3), Triple("quarterly", 24.99, 3), Triple("annual", 59.99, 7)).map { (plan, amount, trial) ->
                mapOf("planId" to plan, "priceId" to "price_$plan", "currency" to "USD", "amount" to amount, "trialDays" to trial,
                    "locale" to mapOf("amount" to amount, "currency" to "USD", "symbol" to "$", "display" to "$$amount"))
            })
            // A web checkout session verifies only when a test paid it (payCheckout), naming the user's web subscription.
            "/sp/checkout/verify/v1.0" -> call.str("sessionId")?.let { state.paidCheckouts[it] }?.let { ok(mapOf("status" to "paid", "subscriptionId" to "sp_$it")) }
                ?: call.json(200, envelope(mapOf("status" to "unpaid"), 402, "checkout session not paid"))
            "/sp/cancelSubscription/v1.0", "/sp/reactivateSubscription/v1.0" -> {
                // Web subscriptions are named "sp_<uid>"; only a paid one can change.
                val uid = call.str("subscriptionId").orEmpty().removePrefix("sp_")
                if (!state.isPaid(uid)) return call.json(200, envelope(null, 404, "no such subscription"))
                if ("reactivate" in path) cancelled -= uid else cancelled += uid
                ok(null)
            }
            else -> call.json(404, envelope(null, 404, "not found: ${call.path}"))
        }
    }

    private val cancelled: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()

    /** Presigned uploads (PUT, checked against Content-MD5) and the files and media pages served back. */
    fun uploads(call: StandInCall, state: StandInState): Boolean {
        val key = call.path.removePrefix("/upload/").takeIf { call.path.startsWith("/upload/") }
        if (key != null && call.method == "PUT") {
            val md5 = call.header("Content-MD5")
            val actual = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(call.body))
            if (md5 != null && md5 != actual) call.send(400, "BadDigest".toByteArray(), "text/plain")
            else { state.uploads[key] = (call.header("Content-Type") ?: "application/octet-stream") to call.body; call.send(200, ByteArray(0), "text/plain") }
            return true
        }
        if (key != null && call.method == "GET") {
            val (type, bytes) = state.uploads[key] ?: ("text/plain" to ByteArray(0))
            call.send(if (state.uploads.containsKey(key)) 200 else 404, bytes, type)
            return true
        }
        val media = Regex("/media/(video|cover)/(.*)\\.html").matchEntire(call.path) ?: return false
        val solution = state.questions[media.groupValues[2]]?.answers?.values?.firstOrNull()
        val html = "<!DOCTYPE html><html><body><h1>${esc(solution?.question ?: "")}</h1>" +
            solution?.steps.orEmpty().joinToString("") { "<p>${esc(it.first)}: ${esc(it.second)}</p>" } +
            "<p><b>${esc(solution?.answer ?: "")}</b></p></body></html>"
        call.send(if (solution != null) 200 else 404, html.toByteArray(), "text/html; charset=utf-8")
        return true
    }

    private fun esc(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    private fun solveV9(call: StandInCall, state: StandInState) {
        val file = call.file()
        val text = call.str("questionText")?.takeIf { it.isNotBlank() }
            ?: file?.let { (name, bytes) -> StandInAnswers.ocr(name, bytes) }
            ?: state.questions[call.str("questionId")]?.text?.takeIf { it.isNotBlank() }
            ?: return call.stream(StandInAnswers.v9Failure(4001, "no question found"))
        // Further pages come as keys of earlier uploads (a JSON array, as text in multipart bodies).
        val pages = (call.json?.get("multiPictureKey") ?: call.str("multiPictureKey")?.let { runCatching { JsonParser.parseString(it) }.getOrNull() })
            ?.takeIf { it.isJsonArray }?.asJsonArray.orEmpty()
            .mapNotNull { key -> state.uploads[key.asString.substringAfterLast("/upload/")]?.let { StandInAnswers.ocr(key.asString.substringAfterLast('-'), it.second) } }
        val question = newQuestion(state, call.str("questionId"), (listOf(text) + pages).joinToString("; "), file?.first)
        val imageUrl = file?.let { (name, bytes) -> "http://${call.header("Host")}/upload/${store(state, name, bytes)}" }
        call.stream(StandInAnswers.v9Stream(answer(state, question, call), imageUrl, call.str("answerId").orEmpty()))
    }

    private fun answer(
        state: StandInState,
        question: StandInState.Question,
        call: StandInCall,
        answerId: String = call.str("answerId") ?: UUID.randomUUID().toString()
    ): StandInAnswers.Solution {
        val model = call.str("displayModelId") ?: call.str("solveModel") ?: "ad"
        val language = call.str("answerLanguage") ?: call.str("language") ?: "en"
        val instructions = call.str("instructions")?.let { " ($it)" }.orEmpty()
        return StandInAnswers.solve(question.text + instructions, model, language).also {
            question.answers[answerId] = it
        }
    }

    private fun newQuestion(state: StandInState, id: String?, text: String, image: String?): StandInState.Question {
        val questionId = id?.takeIf { it.isNotBlank() } ?: UUID.randomUUID().toString()
        return state.questions.compute(questionId) { _, old ->
            old?.also { if (text.isNotBlank()) it.text = text } ?: StandInState.Question(questionId, text, image)
        }!!
    }

    private fun solutionOf(state: StandInState, call: StandInCall) =
        state.questions[call.str("questionId")]?.let { q -> q.answers[call.str("answerId")] ?: q.answers.values.firstOrNull() }

    private fun status(question: StandInState.Question, solution: StandInAnswers.Solution?, answerId: String?) = mapOf(
        "messageType" to 2, "fennevanTime" to "", "requestStatus" to 200, "questionId" to question.id, "emoji" to "",
        "responseTime" to System.currentTimeMillis(), "questionText" to question.text, "answerStatus" to if (solution != null) 1 else 0,
        "requestTime" to "", "taskType" to "solve", "content" to solution?.answer.orEmpty(), "renderStyle" to "v9",
        "answerType" to "json", "answerId" to answerId,
        "answerJsonObject" to solution?.let { s ->
            JsonParser.parseString(StandInAnswers.v9Stream(s, null, answerId.orEmpty()).toList().dropLast(1).last()
                .asJsonObject.getAsJsonObject("data").get("content").asString)
        }
    )

    private fun tutor(call: StandInCall, state: StandInState): Pair<String, Boolean> {
        val session = call.str("sessionId").orEmpty()
        val turn = state.tutorSessions.merge(session, 1, Int::plus) ?: 1
        val text = call.str("dialogueText").orEmpty()
        val reply = StandInAnswers.tutorReply(text, turn)
        call.str("askTime")?.toLongOrNull()?.let { state.tutor[it] = text to reply }
        // A session is closed after 20 turns; the app then starts a new one.
        return reply to (turn < 20)
    }

    private fun qrExchange(call: StandInCall, state: StandInState) {
        val code = state.qrCodes[call.str("qrCodeId")] ?: return call.json(200, envelope(null, 507, "invalid"))
        if (code.used) return call.json(200, envelope(null, 505, "expired"))
        val uid = call.str("idToken")?.takeIf { it.isNotEmpty() }?.let { StandInBackend.uidOfIdToken(it, state) }
        if (call.str("idToken").orEmpty().isNotEmpty() && uid == null) return call.json(200, envelope(null, 506, "session"))
        val web = code.webEmail ?: return call.json(200, envelope(JsonObject()))
        // The web side's account; its custom token is the account's uid in the token form above.
        val webUid = "web_" + web.substringBefore('@').replace(Regex("[^A-Za-z0-9_]"), "_")
        // loginType 2: the phone is already on the web side's account; 1: it signs in to it.
        val account = mapOf("email" to web, "customToken" to webUid)
        call.json(200, envelope(mapOf("loginType" to if (uid == webUid) 2 else 1, "webAccount" to account), 201))
    }

    private fun user(state: StandInState, uid: String): JsonObject = state.users.computeIfAbsent(uid) {
        JsonObject().apply { addProperty("userID", uid); addProperty("isAnonymous", true); addProperty("isSignedIn", 0) }
    }

    /** Posted user info with its flags in the types userInfo answers with: isAnonymous a boolean, isSignedIn a number. */
    private fun asUserInfo(posted: JsonObject) = posted.deepCopy().apply {
        get("isAnonymous")?.takeIf { it.isJsonPrimitive }?.let { addProperty("isAnonymous", it.asString == "1" || it.asString == "true") }
        get("isSigned")?.takeIf { it.isJsonPrimitive }?.let { addProperty("isSignedIn", it.asString.toIntOrNull() ?: 0) }
    }

    private fun JsonObject.merge(other: JsonObject?) = synchronized(this) {
        other?.entrySet()?.filter { it.key !in setOf("sign", "timestamp") }?.forEach { add(it.key, it.value) }
    }

    private fun store(state: StandInState, name: String, bytes: ByteArray): String =
        "${UUID.randomUUID()}-$name".also { state.uploads[it] = contentType(name) to bytes }

    private fun contentType(name: String) = when (name.substringAfterLast('.').lowercase()) {
        "jpg", "jpeg" -> "image/jpeg"; "png" -> "image/png"; "webp" -> "image/webp"; "pdf" -> "application/pdf"
        else -> "application/octet-stream"
    }

    private fun JsonArray?.orEmpty(): List<com.google.gson.JsonElement> = this?.toList() ?: emptyList()
}
