/*
 * Gives the exam prep web page its signed-in host data and serves its native calls: the course
 * catalog, access checks, stored preferences, analytics events and PDF export. Most entry points
 * compare the uid captured at construction with the current session through validSession. The
 * network calls check it again after each await, so a result for an account that has since changed
 * fails or is dropped. Per-account preferences use keys built by key, and ExamPrepStudyAccess
 * reads and writes through the same keys. catalog and requests build on environment and
 * solvingBase, while exportPdf does not depend on the session.
 */
package com.jalvofen.panda.ui.examprep

import android.graphics.pdf.PdfDocument
import android.text.Html
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.gson.JsonObject
import com.jalvofen.libbase.appContext
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.auth.FirebaseIdTokenProvider
import com.jalvofen.panda.app.auth.IdTokenResult
import com.jalvofen.panda.app.manager.RemotePurchaseInfoManager
import com.jalvofen.panda.app.network.AppBusinessNetwork
import com.jalvofen.panda.app.util.AppConstantInfo
import com.jalvofen.panda.app.util.AppUrlConfig
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.app.util.LanguageUtil
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.ui.appweb.AppWebSessions
import com.jalvofen.panda.ui.studyset.StudySetHostPolicy
import com.jalvofen.web.enhance.business.BusinessHttpIdentity
import com.jalvofen.web.enhance.business.BusinessHttpResponse
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * Account-bound services of the exam prep page: its environment, the course catalog, access
 * checks against membership, the page's stored preferences and PDF export.
 */
class ExamPrepViewModel : BaseViewModel() {
    /** Captured once; [validSession] turns false after a sign-out or account switch. */
    val uid = AppWebSessions.currentUid().orEmpty()
    /**
     * A getter, so each use reads Preferences.global afresh instead of holding one instance.
     */
    private val preferences get() = Preferences.global
    /**
     * Study-tool access stores its state through these two lambdas, so its entries share this
     * account's key prefix.
     */
    private val studyAccess = ExamPrepStudyAccess(
        { preferences.getString(key(it), null) },
        { name, value -> preferences.putString(key(name), value) },
    )

    /**
     * An empty uid is never valid, so a view model created while signed out stays invalid even
     * after a later sign-in.
     */
    fun validSession(): Boolean = uid.isNotEmpty() && AppWebSessions.isCurrentUser(uid)

    /**
     * For uid u1 and name insightDismissed the key is ep_u1_insightDismissed; AI_CONSENT is stored
     * without this prefix, so that flag is shared across accounts.
     */
    private fun key(name: String) = "ep_${uid}_$name"

    /** The host data the page reads, with the signed-in headers for both servers; throws when the session is gone. */
    suspend fun environment(): JsonObject {
        if (!validSession()) throw IOException("SESSION_EXPIRED")
        // Any token result other than Success fails with AUTH_UNAVAILABLE.
        val token = (FirebaseIdTokenProvider.getIdToken(uid, false) as? IdTokenResult.Success)?.token
            ?: throw IOException("AUTH_UNAVAILABLE")
        // Getting the token suspends, so the session is checked again; a token fetched for the old
        // account is then never handed to the page.
        if (!validSession()) throw IOException("SESSION_EXPIRED")
        // Both servers get the same header set; the course copy is a deepCopy, so changing one
        // object does not alter the other.
        val headers = JsonObject().apply {
            addProperty("Authorization", "Bearer $token")
            addProperty("uid", uid)
        }
        return JsonObject().apply {
            addProperty("uid", uid)
            addProperty("env", StudySetHostPolicy.env(AppConstantInfo.getNetEnvironment()))
            addProperty("language", LanguageUtil.getLanguage())
            addProperty("appVersion", "3.0.8")
            addProperty("isMember", CacheUtil.isPlusUser())
            addProperty("solvingApiBase", solvingBase)
            addProperty("courseApiBase", AppUrlConfig.FLASHCARDS_API_URL.trimEnd('/'))
            add("solvingHeaders", headers)
            add("courseHeaders", headers.deepCopy())
        }
    }

    /**
     * trimEnd keeps a trailing slash in the configured URL from doubling before the path.
     */
    private val solvingBase get() = AppUrlConfig.PURCHASE_INFO_API_URL.trimEnd('/') + "/solveNowServer"

    /** Exam prep packages offered on the home list. */
    suspend fun catalog(): List<ExamPrepCourse> {
        // Attaches this account's uid and its validSession check to the request as a
        // BusinessHttpIdentity tag.
        val request = buildExamPrepCatalogRequest(environment()).newBuilder()
            .tag(BusinessHttpIdentity::class.java, BusinessHttpIdentity(uid, ::validSession)).build()
        val body = withContext(Dispatchers.IO) {
            FirebasePerfOkHttpClient.execute(AppBusinessNetwork.client.newCall(request)).use { response ->
                if (!response.isSuccessful) throw ExamPrepOperations.Failure("HTTP_${response.code}")
                // A missing body becomes an empty string, which unwrap receives with allowEmpty =
                // false.
                response.body?.string().orEmpty()
            }
        }
        // Checked after the IO wait, so a catalog fetched for an account that has since signed out
        // is not returned.
        if (!validSession()) throw IOException("SESSION_EXPIRED")
        return ExamPrepCourse.parse(ExamPrepOperations.unwrap(body, flashcards = false, allowEmpty = false))
    }

    /** The page's material requests, bound to this account and to [source]. */
    internal fun requests(
        scope: CoroutineScope,
        source: () -> Boolean,
        evaluate: (String) -> Unit,
        materials: ExamPrepMaterials,
    ) = ExamPrepRequests(scope, AppBusinessNetwork.client, solvingBase, uid, { source() && validSession() }, evaluate, materials)

    /** True when a page request changed the user's plans, so the home list must reload. */
    fun afterHttp(request: Request, response: BusinessHttpResponse): Boolean =
        request.method != "GET" && response.status in 200..299 && "/ep/" in request.url.encodedPath

    /**
     * Whether [action] may proceed: members always; others only for the one free study tool of a
     * plan, or for content of an exam package they hold.
     */
    suspend fun allows(action: ExamPrepHostPolicy.Action): Boolean {
        if (!validSession()) return false
        val payload = action.payload
        // Both study-tool actions try the free-tool check first; a missing isExamPackage counts as
        // false.
        if (action.type in setOf("getStudyToolAccess", "requestStudyToolAccess") && studyAccess.isFree(
                payload["epId"].asString, payload["topicGroupId"].asLong, payload["topicId"].asLong,
                payload["tool"].asString, payload["isExamPackage"]?.asBoolean == true,
            )
        ) return true
        // A non-free access query is answered from the cached membership flag;
        // requestStudyToolAccess and every other action go on to the remote confirmation.
        if (action.type == "getStudyToolAccess") return CacheUtil.isPlusUser()
        return RemotePurchaseInfoManager.confirmedMembership(uid, "exam_prep_${action.type}", includeExam = true) { validSession() }
    }

    /** Answers the page's stored-preference actions; returns the reply script, or null when none is due. */
    fun preferenceAction(action: ExamPrepHostPolicy.Action): String? {
        // A stale session gets no reply at all.
        if (!validSession()) return null
        val result = JsonObject()
        // dismissDetailInsight and setLastUsedStudyTool store their value and return null, so they
        // send no reply; unknown types also return null.
        when (action.type) {
            "dismissDetailInsight" -> return null.also { preferences.putBoolean(key("insightDismissed"), true) }
            "setLastUsedStudyTool" ->
                return null.also { preferences.putString(key("tool_${action.payload["id"].asString}"), action.payload["tool"].asString) }
            "getLastUsedStudyTool" -> result.addProperty("tool", preferences.getString(key("tool_${action.payload["id"].asString}"), null))
            "allowAIConsent", "getAIConsent" -> {
                // allowAIConsent stores true and then answers like getAIConsent, so both reply
                // with the current flag; nothing here clears it.
                if (action.type == "allowAIConsent") preferences.putBoolean(AI_CONSENT, true)
                result.addProperty("allowed", preferences.getBoolean(AI_CONSENT, false))
            }
            else -> return null
        }
        val response = JsonObject().apply { addProperty("id", action.id); add("result", result) }
        // The reply passes {id, result} to the page's resolver; the optional calls mean nothing
        // runs if the page has not set that resolver.
        return "window.__nativeBridgeResolvers?.FennevanEPHost?.($response);"
    }

    fun insightDismissed(): Boolean = preferences.getBoolean(key("insightDismissed"), false)

    /** Logs the page's analytics event: payload {name, params}. */
    fun reportEvent(payload: JsonObject) {
        // Events without a primitive name are dropped. Params become strings: primitives by value,
        // and other values as JSON text, so {"n":3,"t":[1]} gives n=3 and t=[1].
        val name = payload["name"]?.takeIf { it.isJsonPrimitive }?.asString ?: return
        val params = payload["params"]?.takeIf { it.isJsonObject }?.asJsonObject?.entrySet()
            ?.associate { (k, v) -> k to (if (v.isJsonPrimitive) v.asString else v.toString()) }.orEmpty()
        FirebaseLogger.logEvent(name, params)
    }

    /** Lays the exported [html] out as A4 text pages in a PDF under the cache, shared through ExamPrepFileProvider. */
    suspend fun exportPdf(html: String): File = withContext(Dispatchers.Default) {
        val dir = File(appContext.cacheDir, EXPORT_DIR).apply { mkdirs() }
        // Exports older than a day (86,400,000 ms) are deleted on each export, so the folder does
        // not keep growing.
        dir.listFiles()?.filter { System.currentTimeMillis() - it.lastModified() > 24L * 60 * 60 * 1000 }?.forEach(File::delete)
        val paint = TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply { textSize = 11f }
        val text = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT)
        // Text wraps at 595 - 2*40 = 515 points, the page width less both margins.
        val layout = StaticLayout.Builder.obtain(text, 0, text.length, paint, PAGE_WIDTH - 2 * MARGIN)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL).build()
        val document = PdfDocument()
        var line = 0
        var number = 1
        // Each page takes whole lines, starting at line, while they fit within 842 - 80 = 762
        // points of height.
        do {
            val page = document.startPage(PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, number++).create())
            val top = layout.getLineTop(line)
            var end = line
            while (end < layout.lineCount && layout.getLineBottom(end) - top <= PAGE_HEIGHT - 2 * MARGIN) end++
            page.canvas.translate(MARGIN.toFloat(), (MARGIN - top).toFloat())
            // The clip keeps lines above and below this page's range from showing in the margins.
            page.canvas.clipRect(0, top, PAGE_WIDTH, layout.getLineTop(end))
            layout.draw(page.canvas)
            document.finishPage(page)
            // If one line is taller than 762 points, end equals line, and this still moves on by
            // one, so the loop always ends; an empty text lays out as one line and gives one page.
            line = maxOf(end, line + 1)
        } while (line < layout.lineCount)
        // The millisecond timestamp keeps repeated exports from overwriting each other.
        val file = File(dir, "exam-prep-${System.currentTimeMillis()}.pdf")
        file.outputStream().use(document::writeTo)
        // Closed only after the bytes are written, since writeTo needs the open document.
        document.close()
        file
    }

    companion object {
        private const val AI_CONSENT = "fennevan.ai.providerConsent.v1"
        private const val EXPORT_DIR = "ep_exports"
        /**
         * Page size in PDF points (A4, 595 by 842), with a 40-point margin on every side.
         */
        private const val PAGE_WIDTH = 595
        private const val PAGE_HEIGHT = 842
        private const val MARGIN = 40
    }
}
