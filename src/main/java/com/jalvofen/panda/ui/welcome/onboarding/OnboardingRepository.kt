/*
 * Backs the onboarding flow with a first-plan prefill, bundled exam recommendations, a course
 * search and a deferred upload of role and grade. firstPlanPrefill and uploadPending first claim
 * the user's onboarding state from OnboardingStore. After their suspending network work, they
 * check that the same user is still current before they act on the result. recommendations reads
 * only the state passed in and a bundled asset. search captures the logged-in user id before its
 * request and compares it again afterwards. All HTTP goes through one OkHttpClient that has no
 * cache and a 12-second call timeout.
 */
package com.jalvofen.panda.ui.welcome.onboarding

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalvofen.libbase.appContext
import com.jalvofen.panda.app.auth.FirebaseIdTokenProvider
import com.jalvofen.panda.app.auth.IdTokenResult
import com.jalvofen.panda.app.network.DoHDnsProvider
import com.jalvofen.panda.app.network.V9HeaderInterceptor
import com.jalvofen.panda.app.network.flashcards.FlashcardsHeaders
import com.jalvofen.panda.app.network.flashcards.flashcardsApiService
import com.jalvofen.panda.app.util.AppUrlConfig
import com.jalvofen.panda.ui.appweb.AppWebSessions
import com.jalvofen.panda.ui.main.home.RecentLearning
import com.jalvofen.panda.ui.main.home.RecentLearningRepository
import com.jalvofen.panda.user.manager.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit

class OnboardingRepository {
    /**
     * search uses this client directly. uploadPending derives a client from it with newBuilder,
     * which keeps this timeout and DNS setting and adds interceptors. DoH DNS is installed only
     * when DoHDnsProvider returns one; otherwise OkHttp's default resolver stays in place.
     */
    @JvmField
    val httpClient = OkHttpClient.Builder()
        .cache(null)
        .callTimeout(12, TimeUnit.SECONDS)
        .also { builder -> DoHDnsProvider.getDns()?.let(builder::dns) }
        .build()

    /**
     * Returns an empty map when there is no claimed state, when no plan is pending, or when the
     * current user changed while recent learning loaded. An owned exam-prep entry counts as an
     * existing plan, and the pending plan is consumed before the prefill is built.
     */
    suspend fun firstPlanPrefill(uid: String): Map<String, String> {
        val state = OnboardingStore.claim(uid) ?: return emptyMap()

        if (!state.pendingPlan) return emptyMap()
        val recentPlans = RecentLearningRepository(flashcardsApiService).load()
        // The load above suspends, so the uid is checked again to keep one account's plans from
        // being applied to another.
        if (!AppWebSessions.isCurrentUser(uid)) return emptyMap()

        val hasPlan = recentPlans.any { plan ->
            plan.owned && plan.kind == RecentLearning.Kind.EXAM_PREP
        }
        if (hasPlan) OnboardingStore.consumePlan(uid)
        return OnboardingStore.prefill(uid, hasPlan)
    }


    /**
     * Maps the education code and the first subject code to the catalog's display labels. It
     * returns at most ten exams from the first group matching country, language, grade and
     * subject. An unknown education or first subject, or a missing group, yields an empty list.
     */
    suspend fun recommendations(state: OnboardingState): List<String> = withContext(Dispatchers.IO) {
        val educationLabel = mapOf(
            "university" to "University & college",
            "communityCollege" to "Community college",
            "highSchool" to "High School",
            "middleSchool" to "Middle School",
            "others" to "Others",
        )[state.education] ?: return@withContext emptyList()
        val subjectLabels = mapOf(
            "math" to "Math",
            "business_economics" to "Business & Economics",
            "medicine_health" to "Medicine & Health",
            "science_engineering" to "Science & Engineering",
            "social_science_humanities" to "Social Science & Humanities",
            "arts_media" to "Arts & Media",
            "general_studies" to "General Studies",
        )
        val subjectLabel = subjectLabels[state.subjects.firstOrNull()] ?: return@withContext emptyList()
        // The catalog is read and parsed on every call. A missing asset, or a group lacking a key
        // that the filter reads, throws instead of returning empty.
        val catalog = appContext.assets.open("onboarding/exam_prep_catalog.json").bufferedReader().use { reader ->
            JsonParser.parseReader(reader).asJsonObject
        }
        val groups = catalog.getAsJsonArray("groups").map(JsonElement::getAsJsonObject)
        val matchingGroups = groups.filter { group ->
            group["country_code"].asString == state.country &&
                group["language_code"].asString == state.language &&
                group["grade"].asString == educationLabel
        }
        // A second subject counts only when exactly two are chosen. For math and arts_media, the
        // code tries "Math + Arts & Media", then "Arts & Media + Math", and falls back to "Math"
        // when no matching group has either label.
        val secondSubjectLabel = if (state.subjects.size == 2) subjectLabels[state.subjects[1]] else null
        // With two subjects, prefer a combined group in either order
        val resolvedSubjectLabel = secondSubjectLabel?.let { secondLabel ->
            listOf("$subjectLabel + $secondLabel", "$secondLabel + $subjectLabel")
                .firstOrNull { label ->
                    matchingGroups.any { it["subject"].asString == label }
                }
        } ?: subjectLabel
        matchingGroups
            .firstOrNull { it["subject"].asString == resolvedSubjectLabel }
            ?.getAsJsonArray("exams")
            ?.map(JsonElement::getAsString)
            ?.take(10)
            .orEmpty()
    }

    /**
     * Sends a bearer token only when a user id exists and the token fetch succeeds; otherwise the
     * request goes without Authorization. Items without a non-blank name are dropped, and the name
     * is the second element of each pair.
     */
    suspend fun search(keyword: String, language: String): List<Pair<String, String>> = withContext(Dispatchers.IO) {
        val userId = UserManager.getUserInfo()?.userId.orEmpty()
        val idToken = userId.takeIf(String::isNotBlank)?.let {
            (FirebaseIdTokenProvider.getIdToken(it) as? IdTokenResult.Success)?.token
        }
        // Trailing slashes are trimmed so the base URL and path join with a single slash. HttpUrl
        // encodes the lowercased keyword as the keywords parameter.
        val url = "${AppUrlConfig.FLASHCARDS_API_URL.trimEnd('/')}/v3/exam-predictions/course/search"
            .toHttpUrl().newBuilder()
            .addQueryParameter("keywords", keyword.lowercase())
            .build()
        val request = Request.Builder().url(url).apply {
            idToken?.let { header("Authorization", "Bearer $it") }
            // header() replaces any earlier value, so a common header named Authorization would
            // override the bearer token.
            for ((name, value) in FlashcardsHeaders.common("3.0.8", language)) {
                header(name, value)
            }
        }.build()
        // A non-2xx status, a non-zero code or a change of user makes check throw
        // IllegalStateException, so callers must handle exceptions.
        FirebasePerfOkHttpClient.execute(httpClient.newCall(request)).use { response ->
            check(response.isSuccessful)
            val json = JsonParser.parseString(response.body?.string().orEmpty()).asJsonObject
            check(json.get("code")?.asInt == 0)
            // The id captured before the request must still match, which discards results fetched
            // for an account that has since logged out.
            check(UserManager.getUserInfo()?.userId.orEmpty() == userId)
            json.getAsJsonArray("data").mapNotNull { element ->
                val item = element.asJsonObject
                val name = item.get("name")?.asString?.takeIf(String::isNotBlank) ?: return@mapNotNull null
                val score = item[""].takeIf { it?.isJsonNull == false }?.asString ?: ""
                score to name
            }
        }
    }

    /**
     * Does nothing unless there is a current user, the claimed state is pending upload with
     * education and role set, and an id token is obtained. The uid is sent as deviceId in both the
     * body and the headers.
     */
    suspend fun uploadPending() {
        val uid = AppWebSessions.currentUid() ?: return
        val state = OnboardingStore.claim(uid) ?: return
        val education = state.education
        val role = state.role
        if (!state.pendingUpload || education == null || role == null) return
        val idToken = FirebaseIdTokenProvider.getIdToken(uid) as? IdTokenResult.Success ?: return
        val body = JsonObject().apply {
            addProperty("deviceId", uid)
            addProperty("grade", education)
            addProperty("role", role)
            // Subjects are joined with commas, so math and arts_media become "math,arts_media".
            if (state.goal == "exam_prep") {
                addProperty("educationLevel", education)
                addProperty("subject", state.subjects.joinToString(","))
                addProperty("examName", state.examName)
            }
        }
        val completed = withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url("${AppUrlConfig.PURCHASE_INFO_API_URL.trimEnd('/')}/solveNowServer/user/roleAndGrade/v1.0")
                .header("Authorization", "Bearer ${idToken.token}")
                .post(body.toString().toRequestBody("application/json".toMediaType()))
                .build()
            val client = httpClient.newBuilder()
                .addInterceptor(V9HeaderInterceptor())
                .addInterceptor { chain ->
                    chain.proceed(
                        chain.request().newBuilder()
                            .header("deviceId", uid)
                            .header("x-fennevan-device-id", uid)
                            .build(),
                    )
                }
                .build()
            // The upload counts as completed only for a 2xx response whose JSON statusCode is 200.
            // An empty or non-object body throws.
            FirebasePerfOkHttpClient.execute(client.newCall(request)).use { response ->
                response.isSuccessful &&
                    JsonParser.parseString(response.body?.string().orEmpty())
                        .asJsonObject["statusCode"]?.asInt == 200
            }
        }
        // The flag is cleared only if the user is unchanged and the stored state still equals the
        // snapshot that was sent. If onboarding was edited meanwhile, pendingUpload stays true.
        if (completed && AppWebSessions.isCurrentUser(uid) && OnboardingStore.read() == state) {
            OnboardingStore.save(
                state.copy(
                    pendingUpload = false,
                ),
            )
        }
    }
}
