/*
 * Hosts a packaged HTML study-set page in a WebView and answers the page's bridge calls with
 * native actions. createPage builds the PackagedH5Page and registers two bridges. When the page
 * signals ready, load fetches bootstrap data and loads the page URL with a start script. Calls on
 * "FennevanHostAndroid" go to handle; calls on "StudySetNativeV1" go to handleNative, which serves
 * a few methods itself and passes the rest to StudySetNativeOperations. Every delayed reply first
 * captures the page object and its documentGeneration, and is dropped if the page was replaced or
 * reloaded. invalidatePageResources cancels all per-page work whenever the page goes away.
 */
package com.jalvofen.panda.ui.studyset

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.jalvofen.libbase.ext.view.setAppearanceLightStatusBars
import com.jalvofen.libbaseimpl.base.BaseVbActivity
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.ad.AppOpenAdHotStartHandler
import com.jalvofen.panda.app.util.AppearanceManager
import com.jalvofen.panda.app.web.PackagedH5Page
import com.jalvofen.panda.app.web.WebOperationLoading
import com.jalvofen.panda.databinding.ActivityStudySetBinding
import com.jalvofen.panda.ui.examprep.ExamPrepActivity
import com.jalvofen.panda.ui.vip.VipBuyMoreAIActivity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * State such as nativeOperations, loadJob, activeJobs, pendingPaywall and the picker belongs to
 * one page instance, and invalidatePageResources resets all of it together.
 */
class StudySetActivity : BaseVbActivity<StudySetViewModel, ActivityStudySetBinding>() {
    companion object {
        /**
         * A null deckId is still put under the key, so Bundle keeps the key with a null value and
         * intent.hasExtra(EXTRA_DECK_ID) in load is true.
         */
        fun start(context: Context, deckId: String? = null) {
            context.startActivity(Intent(context, StudySetActivity::class.java).putExtra(
                EXTRA_DECK_ID,
                deckId,
            ))
        }

        private const val EXTRA_DECK_ID = "deckId"
        /**
         * 256 * 1024 = 262144 characters. handleNative discards any longer raw request before
         * trying to parse it.
         */
        private const val MAX_REQUEST_JSON_LENGTH = 256 * 1024
        /**
         * STATE_URL and STATE_UID are written as a pair, so a URL saved under one user is never
         * restored for another.
         */
        private const val STATE_URL = "studySetUrl"
        private const val STATE_UID = "studySetUid"
        /**
         * Fragment result key that initView listens on. A result is acted on only when its "uid"
         * equals the current user's.
         */
        private const val CREATE_SOURCE_RESULT = "studySetCreateSource"
    }

    /**
     * Links the single outstanding paywall launch to the bridge request id that must be answered
     * and to the document generation that asked for it.
     */
    private data class PendingPaywall(
        val requestId: String,
        val deckId: Long?,
        val generation: Long,
    )

    private var webPage: PackagedH5Page? = null
    private var nativeOperations: StudySetNativeOperations? = null
    private var pendingUrl: String? = null
    /**
     * Kept so load can skip starting a second bootstrap while one is still running.
     */
    private var loadJob: Job? = null
    private lateinit var operationLoading: WebOperationLoading
    /**
     * Sent to bootstrap at load time. Compared in onConfigurationChanged so the page only hears
     * about real theme flips.
     */
    private var darkMode = false
    /**
     * At most one paywall is in flight; paywall.request fails while this is non-null.
     */
    private var pendingPaywall: PendingPaywall? = null
    private val printer by lazy { StudySetPrinter(this) }
    /**
     * The lambda reads nativeOperations at call time, so the picker always reaches the instance
     * created by the latest load.
     */
    private val materialPicker = StudySetMaterialPicker(
        activity = this,
        operations = { nativeOperations },
        isCurrent = { !isFinishing && !isDestroyed && viewModel.validSession() },
    )
    /**
     * Download jobs still running; a non-empty set makes file.download answer "busy".
     */
    private val activeJobs = mutableSetOf<Job>()
    /**
     * Registered as a property initializer, because the Activity Result API needs registration
     * before the activity is started.
     */
    private val paywall =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val request = pendingPaywall ?: return@registerForActivityResult
            // Cleared before any other check, so a result is matched to a request at most once,
            // even when no reply is sent.
            pendingPaywall = null
            val id = request.requestId
            val source = webPage ?: return@registerForActivityResult
            val document = request.generation
            // The paywall was requested by a page that has since been reloaded.
            if (source.documentGeneration != document) return@registerForActivityResult
            // A purchase result unlocks right away: the deck is granted locally and "unlocked":
            // true is sent. Membership is then refreshed in the background.
            if (result.data?.getStringExtra("paymentResult") == "purchased") {
                if (webPage === source && isPageLoaded && source.documentGeneration == document && viewModel.validSession()) {
                    request.deckId?.let(viewModel::grantStudySetContent)
                    emitEvent(
                        "entitlementChanged",
                        JsonObject().apply {
                            add("entitlement", JsonObject().apply { addProperty("isMember", true) })
                        },
                    )
                    sendResponse(
                        id,
                        JsonObject().apply { addProperty("unlocked", true) },
                    )
                }
                // Errors from this refresh other than cancellation are ignored, because the page's
                // answer was already decided from the purchase result.
                lifecycleScope.launch {
                    try {
                        viewModel.refreshMembership()
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        Unit
                    }
                }
                return@registerForActivityResult
            }
            // No purchase reported (closed or failed), so the server membership state decides the
            // answer, e.g. refreshMembership returning false gives "unlocked": false.
            lifecycleScope.launch {
                try {
                    val unlocked = viewModel.refreshMembership()
                    if (webPage === source && isPageLoaded && source.documentGeneration == document && viewModel.validSession()) {
                        if (unlocked) {
                            emitEvent(
                                "entitlementChanged",
                                JsonObject().apply {
                                    add("entitlement", JsonObject().apply { addProperty("isMember", true) })
                                },
                            )
                        }
                        sendResponse(
                            id,
                            JsonObject().apply { addProperty("unlocked", unlocked) },
                        )
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // Unlike the success path, a failure is still reported when the page is not
                    // marked loaded, as long as it is the same page and generation.
                    if (webPage !== source || source.documentGeneration != document) return@launch
                    sendFailure(id, "failed")
                }
            }
        }

    override fun initView(savedInstanceState: Bundle?) {
        operationLoading = WebOperationLoading(
            owner = this,
            manager = supportFragmentManager,
            message = getString(R.string.annotation_loading),
            foreground = ::foreground,
        )
        // A saved URL is used only when it was saved under the current uid and still passes
        // trustedPage; otherwise load builds the URL from the intent.
        pendingUrl = savedInstanceState?.getString(STATE_URL)
            ?.takeIf {
                savedInstanceState.getString(STATE_UID) == viewModel.uid &&
                    StudySetHostPolicy.trustedPage(it)
            }
        // Opens the creation screen only for a result carrying the current uid and only while the
        // session is valid.
        supportFragmentManager.setFragmentResultListener(CREATE_SOURCE_RESULT, this) { _, result ->
            if (result.getString("uid") == viewModel.uid && viewModel.validSession()) {
                startActivity(
                    Intent(this, StudySetCreationActivity::class.java)
                        .putExtra("createEntrance", result.getString("entrance"))
                        .putExtra("source", result.getString("source")),
                )
            }
        }
        darkMode = AppearanceManager.isDarkMode(this)
        setAppearanceLightStatusBars(this, !darkMode)
        createPage()
        // Before the page has loaded, back simply finishes. Afterwards the page gets a "back"
        // event and decides.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val page = webPage
                val webView = webView
                val generation = page?.documentGeneration
                // Covers a page that is still loading or failed, and a missing WebView.
                if (!isPageLoaded || webView == null) {
                    finish()
                    return
                }
                // The page answers "true" when it consumed the back press itself.
                webView.evaluateJavascript(StudySetHostPolicy.event("back")) { result ->
                    if (webPage !== page) return@evaluateJavascript
                    if (page?.documentGeneration != generation) return@evaluateJavascript
                    // evaluateJavascript passes the JSON form of the script's value, so only a
                    // boolean true comes back as "true". Anything else, including "null", finishes
                    // the activity.
                    if (result != "true") finish()
                }
            }
        })
        viewBinding.retry.setOnClickListener { webPage?.retry() }
    }

    /**
     * The page is released first so its resources are invalidated before the picker is closed.
     */
    override fun onDestroy() {
        releasePage()
        materialPicker.close()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Nothing to resume before a page exists. With an invalid session the activity closes
        // rather than showing the page.
        if (webPage == null) return
        if (!viewModel.validSession()) {
            finish()
            return
        }
        emitEvent("resume")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only a trusted URL is saved, together with the uid that initView checks when it
        // restores.
        webView?.url?.takeIf(StudySetHostPolicy::trustedPage)?.let {
            outState.putString(STATE_URL, it)
            outState.putString(STATE_UID, viewModel.uid)
        }
        super.onSaveInstanceState(outState)
    }

    private val viewBinding: ActivityStudySetBinding get() = mViewBind

    private val viewModel: StudySetViewModel get() = mViewModel

    /**
     * Null when there is no page or its engine has no WebView; every caller must handle null.
     */
    private val webView get() = webPage?.engine?.androidWebView

    /**
     * Gates every request that opens UI, such as the picker, paywall, print, share or exam prep.
     * It needs a live page and the RESUMED state.
     */
    private fun foreground() =
        webPage != null && !isFinishing && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

    private fun createPage() {
        // Idempotent: does nothing if a page exists or the activity is going away.
        if (webPage != null || isFinishing || isDestroyed) return
        // onLifecycleEvent resets all per-page resources. onOpenUrl closes this screen instead of
        // navigating inside it.
        val host = PackagedH5Page(
            context = this,
            uid = viewModel.uid,
            owner = this,
            current = { !isFinishing && !isDestroyed && viewModel.validSession() },
            trustedPage = StudySetHostPolicy::trustedPage,
            allowedAsset = StudySetHostPolicy::allowedAsset,
            scene = "study_set",
            backgroundColor = ContextCompat.getColor(this, R.color.color_bg_primary),
            localResource = { nativeOperations?.localResource(it) },
            httpBefore = { nativeOperations?.beforeHttp(it) },
            httpAfter = { request, response -> nativeOperations?.afterHttp(request, response) },
            onLoaded = { viewBinding.loading.isVisible = false },
            onError = {
                viewBinding.loading.isVisible = false
                viewBinding.retry.isVisible = true
            },
            onInvalid = { finish() },
            onDocumentInvalidated = ::invalidatePageResources,
        )
        webPage = host
        // -1 is MATCH_PARENT, so the page fills the container in both directions.
        viewBinding.webContainer.addView(host.view, ViewGroup.LayoutParams(-1, -1))
        // An exception from initialize counts as failure, just like a false result: the page is
        // released, a toast is shown and the activity closes.
        val ready = runCatching {
            host.initialize(
                listeners = mapOf(
                    "FennevanHostAndroid" to ::handle,
                    "StudySetNativeV1" to ::handleNative,
                ),
                onReady = ::load,
            )
        }.getOrDefault(false)
        if (!ready) {
            releasePage()
            ToastUtils.showShort(R.string.please_try_again_later)
            finish()
        }
    }

    /**
     * The field is cleared before dispose, so callbacks fired while disposing see no page and
     * their generation checks fail.
     */
    private fun releasePage() {
        val page = webPage
        webPage = null
        page?.dispose()
        invalidatePageResources()
    }

    private fun load() {
        val host = webPage
        // Called through the ready callback. With no page it rebuilds one, and that page's own
        // ready callback calls load again.
        if (host == null) {
            createPage()
            return
        }
        if (loadJob?.isActive == true) return
        // A new load cancels any pick in progress and replaces nativeOperations, so requests from
        // the old document cannot complete against the new one.
        materialPicker.cancelCurrent()
        nativeOperations?.close()
        nativeOperations = StudySetNativeOperations(
            context = this,
            model = viewModel,
            send = ::run,
            pick = { id, source ->
                if (foreground()) materialPicker.pick(id, source) else nativeOperations?.failure(id, "NOT_FOREGROUND")
            },
            cancelPick = materialPicker::cancel,
        )
        // The generation is read after beginLoad, so the checks below compare against the document
        // this load creates.
        host.beginLoad()
        val generation = host.documentGeneration
        viewBinding.retry.isVisible = false
        viewBinding.loading.isVisible = true
        loadJob = lifecycleScope.launch {
            try {
                val bootstrap = viewModel.bootstrap(darkMode)
                // Bootstrap is asynchronous; its result is dropped if the page changed, another
                // load started or the session ended meanwhile.
                if (webPage !== host || host.documentGeneration != generation ||
                    !viewModel.validSession()
                ) return@launch
                // Example: extra "quiz" with a deck id gives pageUrl(deckId) with any "entry=home"
                // changed to "entry=home-create", plus
                // "&tab=quiz&autoCreateQuiz=1&createEntrance=quiz". For "guide" only "&tab=guide"
                // is added.
                val createEntrance = intent.getStringExtra("createdEntrance")
                val url = if (createEntrance in setOf("flashcards", "quiz", "guide") && intent.hasExtra(EXTRA_DECK_ID)) {
                    StudySetHostPolicy.pageUrl(intent.getStringExtra(EXTRA_DECK_ID))
                        .replace("entry=home", "entry=home-create") +
                        "&tab=$createEntrance" +
                        (if (createEntrance == "quiz") "&autoCreateQuiz=1" else "") +
                        (if (createEntrance == "guide") "" else "&createEntrance=$createEntrance")
                } else {
                    StudySetHostPolicy.pageUrl(intent.getStringExtra(EXTRA_DECK_ID))
                }
                // A URL restored from saved state takes priority over the one built from the
                // intent.
                host.load(
                    pendingUrl ?: url,
                    StudySetHostPolicy.documentStartScript(bootstrap),
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Any failure other than cancellation, in bootstrap or in loading, puts the page
                // into its error state through fail.
                host.fail()
            }
        }
    }

    private fun handle(rawJson: String) {
        // The generation is captured now so a download that finishes later can tell whether its
        // page is still current.
        val source = webPage ?: return
        val generation = source.documentGeneration
        when (val parsed = StudySetHostPolicy.parse(rawJson)) {
            is StudySetHostPolicy.Parsed.Ok -> {
                val call = parsed.call
                val id = call.id
                // Methods without a branch here fall through silently, with no response.
                when (call.method) {
                    "nav.close" -> finish()
                    "analytics.log" -> FirebaseLogger.logEvent(
                        call.params["name"].asString,
                        StudySetHostPolicy.analyticsParams(call.params),
                    )
                    "haptic" -> if (foreground()) webView?.performHapticFeedback(
                        HapticFeedbackConstants.KEYBOARD_TAP,
                    )
                    "auth.requireLogin" -> sendResponse(
                        id!!,
                        JsonObject().apply {
                            addProperty("loggedIn", viewModel.validSession())
                        },
                    )
                    "nav.open" -> {
                        // handled is true only when a route was found and the activity is in the
                        // foreground; the page gets the answer either way.
                        val route = StudySetHostPolicy.examPrepRoute(call)
                        val handled = route != null && foreground()
                        if (handled) ExamPrepActivity.start(this, route!!)
                        sendResponse(
                            id!!,
                            JsonObject().apply { addProperty("handled", handled) },
                        )
                    }
                    "file.download" -> {
                        // Only one download may run at a time.
                        if (activeJobs.isNotEmpty()) {
                            sendFailure(id!!, "busy")
                            return
                        }
                        val loading = operationLoading
                        val waiting = loading.begin()
                        // Started lazily so the job is already in activeJobs before its body runs;
                        // otherwise a job that finished at once could remove itself before it was
                        // added and leave a stale entry that blocks every later download.
                        val job = lifecycleScope.launch(start = CoroutineStart.LAZY) {
                            try {
                                val fileRef = viewModel.download(
                                    call.params["url"].asString,
                                    call.params["fileName"]?.takeIf { it.isJsonPrimitive }?.asString,
                                )
                                // A stale page gets no reply, but finally still ends the loading
                                // overlay and removes the job.
                                if (webPage !== source || source.documentGeneration != generation) return@launch
                                if (fileRef == null) {
                                    sendFailure(id!!, "failed")
                                } else {
                                    sendResponse(
                                        id!!,
                                        JsonObject().apply { addProperty("fileRef", fileRef) },
                                    )
                                }
                            } finally {
                                loading.end(waiting)
                                coroutineContext[Job]?.let(activeJobs::remove)
                            }
                        }
                        activeJobs.add(job)
                        job.start()
                    }
                    "share.print" -> handlePrint(id!!, call.params)
                    "share.system" -> handleShare(id!!, call.params)
                    "paywall.request" -> {
                        // Fails when in the background or when another paywall result is still
                        // awaited, so pendingPaywall is never overwritten.
                        if (!foreground() || pendingPaywall != null) {
                            sendFailure(id!!, "failed")
                            return
                        }
                        val pendingId = id!!
                        val deckId = StudySetHostPolicy.paywallDeckId(call.params)
                        pendingPaywall = PendingPaywall(pendingId, deckId, generation)
                        VipBuyMoreAIActivity.start(
                            paywall,
                            this,
                            "study_set_${call.params["source"].asString}",
                        )
                    }
                }
            }
            is StudySetHostPolicy.Parsed.Reject -> sendFailure(parsed.id, parsed.code)
            StudySetHostPolicy.Parsed.Ignore -> Unit
        }
    }

    private fun handleNative(rawJson: String?) {
        // Accepts only a string up to the length limit that parses as a JSON object whose "v" is
        // the number 1. A string "1" serializes with quotes and is rejected.
        val request = rawJson?.takeIf { it.length <= MAX_REQUEST_JSON_LENGTH }
            ?.let { runCatching { JsonParser.parseString(it).asJsonObject }.getOrNull() }
            ?.takeIf { it["v"]?.toString() == "1" }
        // toString keeps the JSON quotes, so only string values match these branches. Every other
        // request, including null or invalid ones, goes to nativeOperations.handle unchanged.
        when (request?.get("method")?.toString()) {
            "\"openCreation\"" -> {
                // The id must be a string of 1 to 96 letters, digits, "_", ".", ":" or "-".
                // Otherwise the request is dropped without a reply.
                val id = request?.get("id")
                    ?.let { it as? JsonPrimitive }
                    ?.takeIf { it.isString }
                    ?.asString
                    ?.takeIf { Regex("[A-Za-z0-9_.:-]{1,96}").matches(it) }
                    ?: return
                // A missing params object or a non-string entrance becomes null instead of
                // throwing.
                val entrance = runCatching {
                    request?.getAsJsonObject("params")?.get("entrance")?.asString
                }.getOrNull()
                // Both a background activity and an unknown entrance are reported as
                // NOT_FOREGROUND.
                if (!foreground() || entrance !in setOf("flashcards", "quiz", "guide")) {
                    nativeOperations?.failure(id, "NOT_FOREGROUND")
                } else {
                    StudySetSourceSheet.show(
                        supportFragmentManager,
                        viewModel.uid,
                        entrance!!,
                    )
                    // true means the source sheet was shown, not that anything was created.
                    nativeOperations?.result(id, JsonPrimitive(true))
                }
            }
            "\"openPrivacyPolicy\"" -> {
                val id = request?.get("id")
                    ?.let { it as? JsonPrimitive }
                    ?.takeIf { it.isString }
                    ?.asString
                    ?.takeIf { Regex("[A-Za-z0-9_.:-]{1,96}").matches(it) }
                    ?: return
                // Short-circuit: in the background startActivity is never tried and the result is
                // false. A throwing startActivity also gives false.
                val launched = foreground() && runCatching {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/privacy-policy")))
                }.isSuccess
                nativeOperations?.result(id, JsonPrimitive(launched))
            }
            else -> nativeOperations?.handle(rawJson)
        }
    }

    private fun handlePrint(id: String, params: JsonObject) {
        // The page and generation are captured so the completion callback only replies to the
        // document that asked.
        val page = webPage
        val generation = page?.documentGeneration
        val view = webView
        // In the background or without a WebView the page gets "completed": false at once, and no
        // loading overlay is shown.
        if (!foreground() || view == null) {
            sendResponse(
                id,
                JsonObject().apply { addProperty("completed", false) },
            )
            return
        }
        val loadingToken = operationLoading.begin()
        // Marks the next app-open ad to be skipped when returning from printing; every path that
        // does not complete clears the mark.
        AppOpenAdHotStartHandler.setSkipNextShow("StudySet 打印返回")
        try {
            // A missing or non-string html is passed as null. A missing title falls back to "Study
            // Set".
            printer.print(
                html = params["html"]?.let { (it as? JsonPrimitive)?.asString },
                title = params["title"]?.let { (it as? JsonPrimitive)?.asString } ?: "Study Set",
                current = view,
                canPresent = { foreground() && viewModel.validSession() && webPage === page && page?.documentGeneration == generation },
                onPrepared = { operationLoading.end(loadingToken) },
            ) { completed ->
                operationLoading.end(loadingToken)
                // A print that does not complete has no return trip to cover, so the skip mark is
                // removed.
                if (!completed) AppOpenAdHotStartHandler.clearSkipFlag()
                if (
                    webPage === page &&
                    page?.documentGeneration == generation
                ) {
                    sendResponse(id, JsonObject().apply { addProperty("completed", completed) })
                }
            }
        } catch (e: Exception) {
            // A synchronous failure ends the overlay and clears the skip mark, then reports false
            // to the same document only.
            operationLoading.end(loadingToken)
            AppOpenAdHotStartHandler.clearSkipFlag()
            if (webPage === page && page?.documentGeneration == generation) {
                sendResponse(id, JsonObject().apply { addProperty("completed", false) })
            }
        }
    }

    private fun handleShare(id: String, params: JsonObject) {
        // A background request gets "completed": false without building any intent.
        if (!foreground()) {
            sendResponse(id, JsonObject().apply { addProperty("completed", false) })
            return
        }
        fun stringParam(name: String): String? = params[name]?.takeIf { it.isJsonPrimitive }?.asString
        // fileRef is the value an earlier file.download returned. viewModel.downloaded maps it to
        // a file, and a null result falls back to a plain-text share.
        val file = stringParam("fileRef")?.let(viewModel::downloaded)
        val intent = Intent(Intent.ACTION_SEND)
        if (file != null) {
            // The content URI comes from FileProvider with an authority derived from the package
            // name.
            val uri = FileProvider.getUriForFile(this, "$packageName.epfiles", file)
            // The MIME type comes from the resolver, with a generic binary type when it has none.
            intent.type = contentResolver.getType(uri) ?: "application/octet-stream"
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // ClipData together with the read-grant flag carries the permission to the app chosen
            // through the chooser.
            intent.clipData = ClipData.newRawUri(file.name, uri)
        } else {
            intent.type = "text/plain"
        }
        // Example: text "Notes" and url "u" become "Notes\nu". Only one of them gives just that
        // one. Neither, or a blank result, adds no EXTRA_TEXT.
        val text = listOfNotNull(stringParam("text"), stringParam("url"))
            .joinToString("\n")
            .takeIf(String::isNotBlank)
        text?.let { intent.putExtra(Intent.EXTRA_TEXT, it) }
        stringParam("title")?.let { intent.putExtra(Intent.EXTRA_SUBJECT, it) }
        AppOpenAdHotStartHandler.setSkipNextShow("StudySet 分享返回")
        // completed only means the chooser was launched, not that anything was shared.
        val completed = runCatching {
            startActivity(Intent.createChooser(intent, stringParam("title")))
        }.isSuccess
        if (!completed) AppOpenAdHotStartHandler.clearSkipFlag()
        sendResponse(id, JsonObject().apply { addProperty("completed", completed) })
    }

    private fun sendResponse(id: String, value: JsonObject) {
        run(StudySetHostPolicy.response(id, value))
    }

    private fun sendFailure(id: String, error: String) {
        run(StudySetHostPolicy.failure(id, error))
    }

    private fun emitEvent(type: String, payload: JsonObject = JsonObject()) {
        // Events are sent only after the page has loaded. Responses skip this check and rely on
        // run's checks alone.
        if (isPageLoaded) run(StudySetHostPolicy.event(type, payload))
    }

    /**
     * The single exit for every script. It needs a WebView, a live activity, a valid session and a
     * current URL that passes trustedPage, and otherwise drops the script silently.
     */
    private fun run(script: String) {
        val view = webView ?: return
        if (isDestroyed || !viewModel.validSession()) return
        if (StudySetHostPolicy.trustedPage(view.url)) view.evaluateJavascript(script, null)
    }

    private val isPageLoaded get() = webPage?.loaded == true

    /**
     * Also runs from the page's lifecycle callback. The isInitialized check keeps an early call
     * from failing on operationLoading.
     */
    private fun invalidatePageResources() {
        if (::operationLoading.isInitialized) operationLoading.clear()
        loadJob?.cancel()
        loadJob = null
        // Iterates over a copy, because each download job removes itself from the set in its
        // finally block.
        for (job in activeJobs.toList()) job.cancel()
        activeJobs.clear()
        materialPicker.cancelCurrent()
        printer.close()
        nativeOperations?.close()
        nativeOperations = null
        // Dropping the pending paywall makes a later activity result return early without
        // replying.
        pendingPaywall = null
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val nightMode = AppearanceManager.isDarkMode(this)
        // Only a real flip between light and dark updates the colors, the status bar and the page.
        // The bootstrap sent at load time keeps its original mode.
        if (nightMode == darkMode) return
        darkMode = nightMode
        viewBinding.layoutRoot.setBackgroundResource(R.color.color_bg_primary)
        webPage?.setBackgroundColor(ContextCompat.getColor(this, R.color.color_bg_primary))
        setAppearanceLightStatusBars(this, !darkMode)
        emitEvent(
            "themeChanged",
            JsonObject().apply { addProperty("theme", if (darkMode) "dark" else "light") },
        )
    }
}
