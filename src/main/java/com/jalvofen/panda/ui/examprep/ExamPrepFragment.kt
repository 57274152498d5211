/*
 * Hosts one packaged web page in a WebView and connects it to native features: access checks and
 * the paywall, file, camera and history pickers, PDF share and print, back navigation and system
 * bar colors. sessionToken marks the loaded document, and prepare, resetState and initView replace
 * it. Every coroutine or picker result compares page, token, URL and session with the values it
 * captured, so work started for an earlier document is dropped. createPage builds the host and
 * registers two message transports (handleHostAction for actions, handleRequestMessage for
 * request/response calls) plus prepare, which builds the URL and loads it. The picker flows share
 * filePickerCallback, pickerLaunched, selectRequestId and historyPickerOpen, so only one native
 * picker owns an activity result at a time.
 */
package com.jalvofen.panda.ui.examprep

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintManager
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import androidx.webkit.WebViewFeature
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.jalvofen.libbase.ext.view.setAppearanceLightStatusBars
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbaseimpl.base.BaseVbFragment
import com.jalvofen.panda.R
import com.jalvofen.panda.app.ad.AppOpenAdHotStartHandler
import com.jalvofen.panda.app.util.AppearanceManager
import com.jalvofen.panda.app.util.LanguageUtil
import com.jalvofen.panda.app.web.PackagedH5Page
import com.jalvofen.panda.app.web.WebOperationLoading
import com.jalvofen.panda.app.web.WebkitBridgeScripts
import com.jalvofen.panda.databinding.FragmentExamPrepBinding
import com.jalvofen.panda.ui.detail.v9.media.QuestionVideoFullscreenActivity
import com.jalvofen.panda.ui.main.history.HistorySelectionActivity
import com.jalvofen.panda.ui.main.home.NewHomeViewModel
import com.jalvofen.panda.ui.studyset.StudySetCreationActivity
import com.jalvofen.panda.ui.vip.VipBuySheet
import com.jalvofen.panda.ui.welcome.onboarding.OnboardingRepository
import com.jalvofen.web.engine.WebEngine
import com.jalvofen.web.engine.WebEngineChromeClient
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Single WebView host for EP creation, detail pages and paywall entry. */
class ExamPrepFragment : BaseVbFragment<ExamPrepViewModel, FragmentExamPrepBinding>() {
    /**
     * Activity-scoped home model. It is invalidated after HTTP responses that afterHttp reports
     * and on refreshStudySetList, so the home list reloads.
     */
    private val homeViewModel by activityViewModels<NewHomeViewModel>()
    /**
     * Passed to the policy parser and page script and compared after each suspension. Replacing it
     * makes every pending result for the old document stale.
     */
    internal var sessionToken = UUID.randomUUID().toString()
    private var page: PackagedH5Page? = null
    /**
     * Request ids already accepted by selectMaterials or startHistorySelection. A repeated id is
     * ignored silently. Only initView clears it, and at 4096 entries new requests are answered
     * BUSY.
     */
    private val seenRequestIds = linkedSetOf<String>()
    /**
     * Top color from the last setSystemBars message. When set, its luminance decides the status
     * bar appearance on resume and on configuration change, in place of the dark mode setting.
     */
    private var statusBarColor: Int? = null
    /**
     * Set by finish and cleared only in initView. While true, page creation, navigation and access
     * results are refused.
     */
    private var finished = false
    /**
     * True while prepare or checkAccess is running. A second checkAccess in that window is
     * rejected at once.
     */
    private var preparing = false
    private var prepareJob: Job? = null
    private var accessJob: Job? = null
    /**
     * Created in initView. resetState and onHiddenChanged check isInitialized because they can run
     * when initView has not built it.
     */
    private lateinit var operationLoading: WebOperationLoading
    /**
     * Non-null while a granted mock exam preview waits for its share or print export. It holds the
     * loading token that the export takes over.
     */
    private var exportWaiting: ExportWaiting? = null
    private var exportJob: Job? = null
    private var pageJob: Job? = null
    /**
     * An action refused access, kept until the paywall sheet reports it closed, then retried once.
     */
    private var pendingAction: ExamPrepPending? = null
    /**
     * Document key of the paywall sheet that pendingAction waits for. A close result carrying
     * another key is ignored.
     */
    private var pendingDocument: String? = null
    /**
     * plan_id/topic_id pair of the study guide most recently granted access. playStudyGuideVideo
     * starts only when its analytics params match this pair.
     */
    private var studyGuideKey: Pair<String, String>? = null
    /**
     * Receives the picked URIs for either the WebView file chooser or a selectMaterials request.
     * completeFilePicker clears it before invoking it, so each callback fires at most once.
     */
    private var filePickerCallback: ValueCallback<Array<Uri>>? = null
    /**
     * URL when the picker opened. Results are passed on only if the WebView still shows this URL.
     */
    private var filePickerUrl: String? = null
    /**
     * True from launching fileLauncher until its result arrives or the launch throws.
     */
    private var pickerLaunched = false
    private var requests: ExamPrepRequests? = null
    private var materials: ExamPrepMaterials? = null
    /**
     * requestId of the selectMaterials request that currently owns the picker. null means the
     * picker serves the WebView chooser, or nothing.
     */
    internal var selectRequestId: String? = null
    private var selectJob: Job? = null
    /**
     * Set when the picker result cannot be parsed. It is handed to applyMaterialSelection as
     * nativeError.
     */
    private var materialError: String? = null
    /**
     * Pending history pick. Clearing it makes the later activity result a no-op.
     */
    internal var historyRequest: HistorySelectionRequest? = null
    private var historyPickerOpen = false
    /**
     * Snapshot taken at launch: request id, document token, page URL and uid.
     */
    data class HistorySelectionRequest(val id: String, val document: String, val page: String, val uid: String)
    /**
     * Id of the navigation event sent to the page and not yet answered. While set,
     * requestNavigation does nothing.
     */
    private var navigationRequestId: String? = null
    private var navigationJob: Job? = null
    /**
     * Set by the page's sheetState message and cleared on prepare and reset. Navigation is
     * forwarded only after it is set.
     */
    private var sheetOpen = false
    /**
     * Reported by sheetState. While true, the navigation timeout keeps waiting.
     */
    private var awaitingDecision = false
    /**
     * type is shareMockExam or printMockExam, page is the preview URL, and token is the loading
     * token being handed over.
     */
    data class ExportWaiting(val type: String, val page: String, val token: Any)

    /**
     * Result path for both the document picker and the camera intent. The parsed URIs go to
     * completeFilePicker.
     */
    private val fileLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            pickerLaunched = false
            val value = try {
                parseExamPrepPickerResult(result.resultCode, result.data)
            } catch (_: Exception) {
                // Read later by applyMaterialSelection, which reports it to the page for a
                // material request.
                materialError = "INVALID_MATERIAL"
                // Only a plain WebView chooser (no selectRequestId) on an unchanged page shows a
                // toast. Material requests report the error through the bridge instead.
                if (selectRequestId == null && filePickerCallback != null
                    && currentBinding != null && viewModel.validSession() && webView?.url == filePickerUrl) {
                    ToastUtils.showShort(R.string.please_try_again_later)
                }
                null
            }
            /**
             * A null value reaches the callback as a cancelled pick.
             */
            completeFilePicker(value)
        }

    /**
     * Result of HistorySelectionActivity. It is resolved in a coroutine and answered to the page
     * under the request id captured at launch.
     */
    private val historyPicker = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        historyPickerOpen = false
        // Results for a request already cancelled or reset are dropped here.
        val request = historyRequest ?: return@registerForActivityResult
        // If the view is gone, the request is discarded without any reply.
        if (currentBinding == null) {
            historyRequest = null
            return@registerForActivityResult
        }
        viewLifecycleOwner.lifecycleScope.launch { handleHistorySelection(request, result) }
    }

    /**
     * Handles file inputs in the page for the WebView chooser path, sharing picker state with
     * selectMaterials.
     */
    private val epChromeClient = object : WebEngineChromeClient {
        override fun onShowFileChooser(
            engine: WebEngine,
            callback: ValueCallback<Array<Uri>>,
            params: WebChromeClient.FileChooserParams,
        ): Boolean {
            // A busy or inactive host answers null at once. Returning true tells the WebView the
            // request is handled, so it does not wait.
            if (!isInteractive() || !viewModel.validSession() || filePickerCallback != null || pickerLaunched) {
                callback.onReceiveValue(null)
                return true
            }
            filePickerCallback = callback
            filePickerUrl = engine.url
            try {
                // Capture enabled with an image accept type goes to the camera. Everything else
                // uses the chooser's own intent, limited to openable items.
                if (params.isCaptureEnabled && params.acceptTypes.any { it.startsWith("image/") }) {
                    launchCamera()
                } else {
                    val intent = params.createIntent().apply {
                        addCategory(Intent.CATEGORY_OPENABLE)
                    }
                    // The skip flag is set before leaving the app and cleared again if the launch
                    // throws.
                    AppOpenAdHotStartHandler.setSkipNextShow("EP 选择资源返回")
                    pickerLaunched = true
                    fileLauncher.launch(intent)
                }
            } catch (_: Exception) {
                pickerLaunched = false
                AppOpenAdHotStartHandler.clearSkipFlag()
                completeFilePicker(null)
            }
            return true
        }
    }

    /**
     * Starts disabled. It is enabled only while isInteractive holds, and updated on ready, resume,
     * pause, hide and reset.
     */
    private val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            requestNavigation("back")
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // A new view gets a fresh document token before any page exists.
        sessionToken = UUID.randomUUID().toString()
        operationLoading = WebOperationLoading(
            viewLifecycleOwner,
            childFragmentManager,
            getString(R.string.annotation_loading),
            ::isInteractive,
        )
        // The paywall sheet reports its close with the document it was opened for. Only the
        // matching pendingAction is retried.
        childFragmentManager.setFragmentResultListener(
            "studyPaywallClosed", viewLifecycleOwner
        ) { _, result ->
            if (result.getString("document") != pendingDocument) return@setFragmentResultListener
            val pending = pendingAction
            pendingAction = null
            pendingDocument = null
            // consume receives the current uid, URL and uptime and returns the action to retry, or
            // null.
            val action = pending?.consume(
                viewModel.uid,
                webView?.url.orEmpty(),
                SystemClock.uptimeMillis(),
            )
            if (action != null && currentBinding != null && viewModel.validSession()) {
                // mayOpenPaywall is false, so a second refusal does not open the sheet again.
                checkAccess(action, mayOpenPaywall = false)
            }
        }
        seenRequestIds.clear()
        finished = false
        // The bridge depends on WEB_MESSAGE_LISTENER. Without it, or without a valid session, the
        // host leaves right away.
        if (!viewModel.validSession() ||
            !WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)
        ) {
            ToastUtils.showShort(R.string.please_try_again_later)
            finish()
            return
        }
        LogUtils.debugInfo(
            "ExamPrepHost",
            "documentStart=" +
                WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT) +
                " multiProfile=" +
                WebViewFeature.isFeatureSupported(WebViewFeature.MULTI_PROFILE),
        )
        // Page creation follows the early exits, so a finished host never builds a WebView.
        createPage()
        // Registered with the view lifecycle owner, so the callback is removed when the view is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backCallback)
        viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                backCallback.isEnabled = isInteractive()
                if (isInteractive()) {
                    // Luminance above 0.5 selects the light appearance. For example, #FFFFFF has
                    // luminance 1.0 (light) and #000000 has 0.0 (dark). With no page color, the
                    // app's dark mode setting decides.
                    val lightIcons = statusBarColor?.let { ColorUtils.calculateLuminance(it) > 0.5 }
                        ?: !AppearanceManager.isDarkMode(requireContext())
                    requireActivity().setAppearanceLightStatusBars(lightIcons)
                }
            }
        })
        // retry acts on the existing page object and does not create a new one.
        binding.retry.setOnClickListener { page?.retry() }
    }

    /**
     * Builds the page host once per view and document. It does nothing if a page exists, the host
     * finished or the session is invalid.
     */
    private fun createPage() {
        if (currentBinding == null || page != null || finished || !viewModel.validSession()) return
        val host = PackagedH5Page(
            requireContext(),
            viewModel.uid,
            viewLifecycleOwner,
            { isActive() },
            ExamPrepHostPolicy::trustedPage,
            ExamPrepHostPolicy::allowedAsset,
            "ep",
            ContextCompat.getColor(requireContext(), R.color.color_bg_secondary),
            mapOf(
                "Cache-Control" to "no-store",
                "Content-Security-Policy" to "default-src 'self'; script-src 'self' 'unsafe-inline'; style-src 'self' 'unsafe-inline'; font-src 'self' data:; img-src 'self' data: blob: https:; media-src 'self' blob:; connect-src 'self'; frame-src 'none'; object-src 'none'; base-uri 'none'; form-action 'none'",
            ),
            2,
            httpAfter = { request, response ->
                if (viewModel.afterHttp(request, response)) homeViewModel.invalidate()
            },
            onLoaded = {
                binding.loading.isVisible = false
                backCallback.isEnabled = isInteractive()
                syncDarkMode()
            },
            onError = {
                binding.loading.isVisible = false
                binding.retry.isVisible = true
            },
            onInvalid = ::finish,
            onDocumentInvalidated = ::resetState,
            chromeClient = epChromeClient,
        )
        page = host
        // A hidden fragment creates its page invisible.
        host.setVisible(!isHidden)
        binding.webContainer.addView(host.view, ViewGroup.LayoutParams(-1, -1))
        // initialize registers the two transport names and the prepare callback. An exception
        // counts the same as a false result.
        val ready = runCatching {
            host.initialize(
                mapOf(
                    "FennevanEPTransport" to ::handleHostAction,
                    "FennevanEPRequestTransport" to ::handleRequestMessage,
                ),
                ::prepare,
            )
        }.getOrDefault(false)
        // A page that cannot initialize is disposed, and the host leaves.
        if (!ready) {
            disposePage()
            finish()
            return
        }
        backCallback.isEnabled = isInteractive()
    }

    /**
     * page is cleared before dispose, so callbacks fired during disposal see no page.
     */
    private fun disposePage() {
        val current = page
        page = null
        current?.dispose()
        resetState()
    }

    // Drops every request, picker and job bound to the current document.
    internal fun resetState() {
        if (::operationLoading.isInitialized) {
            operationLoading.clear()
        }
        // Replacing the token makes every in-flight coroutine's document check fail.
        sessionToken = UUID.randomUUID().toString()
        prepareJob?.cancel()
        prepareJob = null
        accessJob?.cancel()
        accessJob = null
        studyGuideKey = null
        historyRequest = null
        backCallback.isEnabled = false
        navigationJob?.cancel()
        navigationRequestId = null
        sheetOpen = false
        awaitingDecision = false
        requests?.close()
        requests = null
        materials = null
        selectRequestId = null
        selectJob?.cancel()
        pendingAction = null
        pendingDocument = null
        pageJob?.cancel()
        // Any open chooser is answered with null instead of being left waiting.
        completeFilePicker(null)
        exportJob?.cancel()
        exportJob = null
        exportWaiting = null
        pageJob = null
        preparing = false
    }

    /**
     * Marks the host finished and stops requests and navigation. The activity is closed only when
     * it is an ExamPrepActivity. Under other hosts the page stays but refuses further work.
     */
    internal fun finish() {
        finished = true
        historyRequest = null
        requests?.close()
        selectRequestId = null
        selectJob?.cancel()
        backCallback.isEnabled = false
        navigationJob?.cancel()
        navigationRequestId = null
        if (activity is ExamPrepActivity) {
            activity?.finish()
        }
    }

    /**
     * Reapplies background, status bar appearance and page dark mode after a theme or
     * configuration change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (currentBinding == null) return
        binding.layoutRoot.setBackgroundResource(R.color.color_bg_secondary)
        page?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.color_bg_secondary))
        if (isInteractive()) {
            requireActivity().setAppearanceLightStatusBars(
                statusBarColor?.let { ColorUtils.calculateLuminance(it) > 0.5 }
                    ?: !AppearanceManager.isDarkMode(requireContext()),
            )
        }
        syncDarkMode()
    }

    override fun onDestroyView() {
        // Disposal runs first so every job and pending picker is ended while the view still
        // exists.
        disposePage()
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (::operationLoading.isInitialized) {
            // The loading indicator re-evaluates isInteractive, which depends on visibility.
            operationLoading.refresh()
        }
        page?.setVisible(!hidden)
        // A hidden host gives up back handling and answers any open chooser with null.
        if (hidden) {
            backCallback.isEnabled = false
            completeFilePicker(null)
        }
    }

    override fun onPause() {
        backCallback.isEnabled = false
        // Hides the keyboard when leaving the foreground.
        view?.let { ViewCompat.getWindowInsetsController(it)?.hide(WindowInsetsCompat.Type.ime()) }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (page == null) return
        // An invalid session after returning closes the host.
        if (!viewModel.validSession()) {
            finish()
            return
        }
        // A loaded page re-runs the environment check on each resume.
        if (isPageLoaded) {
            viewLifecycleOwner.lifecycleScope.launch { checkEnvironment() }
        }
    }

    /**
     * Any failure of viewModel.environment closes the host. Cancellation is rethrown so a
     * cancelled job is not treated as a failure.
     */
    internal suspend fun checkEnvironment() {
        try {
            viewModel.environment()
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            finish()
        }
    }

    private val binding: FragmentExamPrepBinding get() = mViewBind

    /**
     * Null-able view binding, used by callbacks that may run after the view is gone.
     */
    private val currentBinding: FragmentExamPrepBinding? get() = bindingOrNull

    internal val viewModel: ExamPrepViewModel get() = mViewModel

    /**
     * Passed to the page as its liveness check.
     */
    private fun isActive() = !finished && viewModel.validSession()

    private val isPageLoaded get() = page?.loaded == true

    private val isPageFailed get() = page?.failed == true

    internal val webView get() = page?.engine?.androidWebView

    /**
     * True only with a page, an attached fragment, a live view, not finished, not hidden, an
     * activity not finishing, and the view lifecycle at least RESUMED.
     */
    private fun isInteractive() = page != null && isAdded && currentBinding != null && !finished && !isHidden &&
            activity?.isFinishing == false && viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

    /**
     * Content URI under the packageName + ".epfiles" FileProvider authority, so another app can
     * read the exported PDF.
     */
    private fun getExportUri(file: File): Uri =
        FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".epfiles", file)

    /**
     * Asks the page whether it may go back or close by dispatching a DOM event, then waits for
     * navigationResult in handleHostAction. Only one request is outstanding at a time.
     */
    fun requestNavigation(intent: String) {
        if (navigationRequestId != null || finished) return
        val target = webView
        // Without a WebView nothing can answer, so the host leaves.
        if (target == null) {
            finish()
            return
        }
        // While the keyboard is open, back only hides it and clears the focused input.
        if (intent == "back") {
            val keyboardVisible = ViewCompat.getRootWindowInsets(binding.root)
                ?.isVisible(WindowInsetsCompat.Type.ime()) == true
            if (keyboardVisible) {
                ViewCompat.getWindowInsetsController(binding.root)
                    ?.hide(WindowInsetsCompat.Type.ime())
                target.evaluateJavascript(
                    "document.activeElement && document.activeElement.blur && " +
                        "document.activeElement.blur();",
                    null,
                )
                return
            }
        }
        // A page that never loaded or has failed cannot reply, so navigation simply leaves.
        if (!isPageLoaded || isPageFailed) {
            finish()
            return
        }
        // Before the page reports sheetState it cannot take navigation, so the user is asked to
        // retry.
        if (!sheetOpen) {
            ToastUtils.showShort(R.string.please_try_again_later)
            return
        }
        // A UUID contains only hex digits and dashes, so it fits in the single-quoted script
        // literal. In this file intent is always back or close.
        val id = UUID.randomUUID().toString()
        navigationRequestId = id
        target.evaluateJavascript(
            "window.dispatchEvent(new CustomEvent('fennevan-ep-navigation',{detail:{requestId:'$id',intent:'$intent'}}));",
            null,
        )
        // Example: if the page reports awaitingDecision at 65 s and the decision ends at 80 s, the
        // request expires at about 145 s. Without a pending decision it expires at 65 s.
        navigationJob = viewLifecycleOwner.lifecycleScope.launch {
            // The page answers with navigationResult; while it awaits a user decision the timeout is extended.
            delay(65_000)
            if (navigationRequestId == id && awaitingDecision) {
                while (navigationRequestId == id && awaitingDecision) delay(1_000)
                if (navigationRequestId == id) delay(65_000)
            }
            if (navigationRequestId == id) {
                navigationRequestId = null
                ToastUtils.showShort(R.string.please_try_again_later)
            }
        }
    }

    /**
     * Entry point for the action transport. Messages are handled only while the host is
     * interactive.
     */
    internal fun handleHostAction(rawMessage: String?) {
        if (!isInteractive()) return
        val target = webView ?: return
        // The parser checks each message against the session token, the current URL and the
        // pending navigation id. A rejected message is dropped without reply.
        val action = ExamPrepHostPolicy.parse(
            rawMessage ?: "",
            sessionToken,
            target.url.orEmpty(),
            navigationRequestId,
        ) ?: return
        when (action.type) {
            "sheetState" -> {
                sheetOpen = true
                // Each sheetState message replaces the decision flag. A missing field counts as
                // false.
                awaitingDecision = action.payload["awaitingDecision"]?.asBoolean == true
            }
            "navigationResult" -> {
                // A reply for an older or unknown navigation id is ignored.
                if (action.payload["requestId"]?.asString == navigationRequestId) {
                    navigationJob?.cancel()
                    navigationRequestId = null
                    if (action.payload["close"]?.asBoolean == true) finish()
                }
            }
            "dismissDetailInsight", "setLastUsedStudyTool", "getLastUsedStudyTool",
            "getAIConsent", "allowAIConsent" ->
                viewModel.preferenceAction(action)?.let { target.evaluateJavascript(it, null) }
            "popToRoot" -> requestNavigation("close")
            "onClick" ->
                if (action.payload["clickType"]?.asString == "playStudyGuideVideo") {
                    // Only the study guide unlocked by the last access grant may be played.
                    val payloadJson = action.payload["analyticsParams"]
                    val payload = if (payloadJson?.isJsonObject == true) {
                        payloadJson.asJsonObject
                    } else null
                    // A missing plan_id or topic_id becomes null in the pair. The pair is compared
                    // with the key recorded in checkAccess.
                    val key = payload?.get("plan_id")?.asString to
                        payload?.get("topic_id")?.asString
                    if (key == studyGuideKey && viewModel.validSession()) {
                        // A launch that throws is treated the same as a false return and shows a
                        // toast.
                        val started = runCatching {
                            QuestionVideoFullscreenActivity.startStudyGuide(requireContext(), action.payload)
                        }.getOrDefault(false)
                        if (!started) ToastUtils.showShort(R.string.please_try_again_later)
                    }
                }
            "openPrivacyPolicy" ->
                runCatching {
                    // If no app can handle the view intent, the failure is shown as a toast.
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://app.example/privacy-policy"),
                        ),
                    )
                }.onFailure { ToastUtils.showShort(R.string.please_try_again_later) }
            "closePage" -> requestNavigation("back")
            "refreshStudySetList" -> homeViewModel.invalidate()
            "setSystemBars" -> {
                // parseColor takes the page's color strings. The top color is kept for later
                // resumes, and the bottom color paints the root layout.
                val top = Color.parseColor(action.payload["top"].asString)
                val bottom = Color.parseColor(action.payload["bottom"].asString)
                statusBarColor = top
                binding.layoutRoot.setBackgroundColor(bottom)
                // Example: a top color of #FFFFFF (luminance 1.0) gives light status bars, and a
                // bottom color of #000000 (luminance 0.0) gives dark navigation bars.
                requireActivity().setAppearanceLightStatusBars(ColorUtils.calculateLuminance(top) > 0.5)
                ViewCompat.getWindowInsetsController(binding.root)?.isAppearanceLightNavigationBars =
                    ColorUtils.calculateLuminance(bottom) > 0.5
            }
            "logEvent" -> viewModel.reportEvent(action.payload)
            else -> checkAccess(action)
        }
    }

    /**
     * Asks the view model whether an action is allowed. It then grants the action, exports a PDF,
     * opens the paywall or answers false. A loading token is held for the whole check.
     */
    private fun checkAccess(action: ExamPrepHostPolicy.Action, mayOpenPaywall: Boolean = true) {
        val source = page ?: return
        val document = sessionToken
        // Study tool actions always get an explicit true or false answer. The other types just get
        // no reply when refused.
        val studyAction = action.type in setOf("getStudyToolAccess", "requestStudyToolAccess")
        // An export action that matches a waiting preview on the same page continues that
        // preview's loading.
        val handoff = exportWaiting?.takeIf {
            it.type == action.type && it.page == action.page
        }
        // One check at a time. Example: while a preview waits for its share export, any other
        // action is rejected here.
        if (preparing || pendingAction != null || (exportWaiting != null && handoff == null)) {
            if (studyAction && isActionTargetActive(action)) {
                webView?.evaluateJavascript(ExamPrepHostPolicy.studyResult(action, false), null)
            }
            return
        }
        preparing = true
        val loading = operationLoading
        // getStudyToolAccess runs without a spinner. A hand-off reuses the waiting token instead
        // of starting a new one.
        val waiting: Any? = handoff?.token
            ?: if (action.type == "getStudyToolAccess") null else loading.begin()
        if (handoff != null) {
            // A resumed export takes over the loading token of the waiting hand-off.
            exportWaiting = null
            exportJob?.cancel()
            exportJob = null
        }
        // Becomes true when the token passes to exportWaiting, so the finally block does not end
        // it.
        var handedOff = false
        accessJob = viewLifecycleOwner.lifecycleScope.launch {
            try {
                val allowed = viewModel.allows(action)
                // Waits until the view is resumed before acting on the result.
                viewLifecycleOwner.lifecycle.withResumed { }
                // Drops the result if the page, document, URL or foreground changed while it was
                // suspended.
                if (page !== source || sessionToken != document || !isActionTargetActive(action) || !isInteractive()) {
                    return@launch
                }
                if (allowed) {
                    if (studyAction && action.payload["tool"]?.asString == "studyGuide") {
                        studyGuideKey = action.payload["epId"].asString to
                            action.payload["topicId"].asString
                    }
                    if (action.type != "shareMockExam" && action.type != "printMockExam") {
                        // A granted preview may keep its token for the coming export. Otherwise
                        // the spinner ends before the grant script runs.
                        handedOff = handoffExportLoading(action, waiting, loading)
                        if (!handedOff) {
                            waiting?.let(loading::end)
                        }
                        webView?.evaluateJavascript(
                            if (studyAction) ExamPrepHostPolicy.studyResult(action, true)
                            else ExamPrepHostPolicy.grant(action),
                            null,
                        )
                    } else {
                        // For share and print, the spinner ends only after the PDF is built and
                        // the page is confirmed current.
                        export(action) {
                            waiting?.let(loading::end)
                        }
                    }
                } else if (mayOpenPaywall && action.type != "getStudyToolAccess") {
                    waiting?.let(loading::end)
                    // The refused action is kept so the paywall close listener can retry it once.
                    pendingAction = ExamPrepPending(action, viewModel.uid, SystemClock.uptimeMillis())
                    // An already shown paywall keeps the document it was opened for.
                    val sheet = childFragmentManager.findFragmentByTag("studyPaywall") as? VipBuySheet
                    pendingDocument = sheet?.arguments?.getString("document") ?: sessionToken
                    if (sheet == null) {
                        VipBuySheet.newInstance("study_exam_prep", sessionToken)
                            .show(childFragmentManager, "studyPaywall")
                    }
                } else if (studyAction) {
                    webView?.evaluateJavascript(ExamPrepHostPolicy.studyResult(action, false), null)
                }
            } catch (error: CancellationException) {
                throw error
            } catch (_: Exception) {
                // A hand-off started by this check is undone, so its token is ended in the finally
                // block.
                if (exportWaiting?.token === waiting) {
                    exportWaiting = null
                    exportJob?.cancel()
                    exportJob = null
                    handedOff = false
                }
                // Error replies and the toast happen only for the document that started the check.
                if (page === source && sessionToken == document) {
                    pendingAction = null
                    pendingDocument = null
                    if (studyAction && isActionTargetActive(action)) {
                        webView?.evaluateJavascript(ExamPrepHostPolicy.studyResult(action, false), null)
                    }
                    ToastUtils.showShort(R.string.please_try_again_later)
                }
            } finally {
                // The token is ended once here unless it was handed to exportWaiting.
                if (!handedOff) {
                    waiting?.let(loading::end)
                }
                // A newer document may already be preparing, so only the owning document clears
                // the flag.
                if (page === source && sessionToken == document) preparing = false
            }
        }
    }

    /**
     * Renders the payload html to a PDF, then shares it through the chooser or prints it.
     * onPrepared runs only when the file will be used.
     */
    private suspend fun export(
        action: ExamPrepHostPolicy.Action,
        onPrepared: () -> Unit,
    ) {
        val source = page ?: return
        val document = sessionToken
        val file = viewModel.exportPdf(action.payload["html"].asString)
        viewLifecycleOwner.lifecycle.withResumed { }
        if (page !== source || sessionToken != document || !isActionTargetActive(action) || !isInteractive()) {
            // A stale export deletes its file instead of handing it out.
            file.delete()
            return
        }
        onPrepared()
        if (action.type == "shareMockExam") {
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "application/pdf"
                putExtra(Intent.EXTRA_STREAM, getExportUri(file))
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The ClipData carries the same URI, so the read grant also reaches the app picked
                // from the chooser.
                clipData = ClipData.newRawUri("Exam", getExportUri(file))
            }
            val chooser = Intent.createChooser(shareIntent, null)
            AppOpenAdHotStartHandler.setSkipNextShow("EP 分享试卷返回")
            try {
                startActivity(chooser)
            } catch (error: Exception) {
                // A failed launch clears the skip flag and rethrows to checkAccess, which shows
                // the error.
                AppOpenAdHotStartHandler.clearSkipFlag()
                throw error
            }
        } else {
            val printManager = requireContext().getSystemService(Context.PRINT_SERVICE) as PrintManager
            val failureMessage = getString(R.string.please_try_again_later)
            // Hands the already rendered PDF to the print framework as a single document.
            val adapter = object : PrintDocumentAdapter() {
                // The document is already rendered, so layout only reports its name and type, or
                // cancellation.
                override fun onLayout(
                    oldAttributes: PrintAttributes?,
                    newAttributes: PrintAttributes?,
                    cancellationSignal: CancellationSignal?,
                    callback: PrintDocumentAdapter.LayoutResultCallback,
                    extras: Bundle?,
                ) {
                    if (cancellationSignal?.isCanceled == true) {
                        callback.onLayoutCancelled()
                        return
                    }
                    val info = PrintDocumentInfo.Builder(file.name)
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                        .build()
                    // Layout is always reported as changed, so the print system asks for a write.
                    callback.onLayoutFinished(info, true)
                }

                // Copies the whole PDF whatever page ranges were asked for, and reports ALL_PAGES.
                // Any I/O error is reported with the localized retry message.
                override fun onWrite(
                    pages: Array<out PageRange>?,
                    destination: ParcelFileDescriptor,
                    cancellationSignal: CancellationSignal?,
                    callback: PrintDocumentAdapter.WriteResultCallback,
                ) {
                    try {
                        file.inputStream().use { input ->
                            FileOutputStream(destination.fileDescriptor).use { output -> input.copyTo(output) }
                        }
                        callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
                    } catch (_: Exception) {
                        callback.onWriteFailed(failureMessage)
                    }
                }
            }
            AppOpenAdHotStartHandler.setSkipNextShow("EP 打印试卷返回")
            try {
                // The skip flag is cleared and the error rethrown if the print call throws.
                printManager.print("Exam", adapter, null)
            } catch (error: Exception) {
                AppOpenAdHotStartHandler.clearSkipFlag()
                throw error
            }
        }
    }

    /**
     * Entry point for the request transport. Cancellations and the two picker operations are
     * handled here, and everything else goes to the requests pipeline.
     */
    internal fun handleRequestMessage(rawMessage: String?) {
        val target = webView ?: return
        val request = ExamPrepHostPolicy.requestMessage(rawMessage ?: "", sessionToken, target.url.orEmpty())
            ?: return
        // A missing or non-string requestId becomes null, which matches no pending request.
        val requestId = runCatching { request["requestId"].asString }.getOrNull()
        // Cancelling a material selection stops its job and answers the open callback with null.
        if (request["type"]?.asString == "cancelRequest" && requestId == selectRequestId) {
            selectRequestId = null
            selectJob?.cancel()
            completeFilePicker(null)
        } else if (request["type"]?.asString == "cancelRequest" && requestId == historyRequest?.id) {
            // The running picker cannot be cancelled; its later result is dropped instead.
            historyRequest = null
        } else if (request["type"]?.asString == "request" && request["operation"]?.asString == "selectSolutionHistory") {
            startHistorySelection(request)
        } else if (request["type"]?.asString == "request" && request["operation"]?.asString == "selectMaterials") {
            selectMaterials(request)
        } else {
            // Nothing happens if no pipeline exists yet, before the first prepare.
            requests?.accept(request)
        }
    }

    /**
     * Opens the document picker or camera for a page request and answers it later through
     * resolveMaterialSelection.
     */
    private fun selectMaterials(request: JsonObject) {
        val id = runCatching { request["requestId"].asString }.getOrNull() ?: return
        // Ids must be 1 to 120 characters from letters, digits, underscore and dash. For example,
        // "abc_1" is accepted and "a b" is ignored without reply.
        if (!id.matches(Regex("[A-Za-z0-9_-]{1,120}"))) return
        if (id in seenRequestIds) return
        if (seenRequestIds.size >= 4096) {
            resolveMaterialSelection(id, null, "BUSY")
            return
        }
        // The id is recorded before the busy check, so a BUSY id cannot be reused later.
        seenRequestIds += id
        // Only one native picker may own the activity result at a time.
        if (
            !isInteractive() || filePickerCallback != null || selectRequestId != null ||
            pickerLaunched || historyPickerOpen
        ) {
            resolveMaterialSelection(id, null, "BUSY")
            return
        }
        // The only accepted sources are files and camera. Anything else, or a malformed payload,
        // is answered INVALID_PAYLOAD.
        val source = runCatching { request["payload"].asJsonObject["source"].asString }
            .getOrNull()
            ?.takeIf { it == "files" || it == "camera" }
        if (source == null) {
            resolveMaterialSelection(id, null, "INVALID_PAYLOAD")
            return
        }
        // Session and URL are captured so applyMaterialSelection can detect a document change.
        val sessionAtSelection = sessionToken
        val urlAtSelection = webView?.url
        val pipeline = materials ?: return
        materialError = null
        selectRequestId = id
        filePickerUrl = webView?.url
        filePickerCallback = ValueCallback<Array<Uri>> { uris ->
            applyMaterialSelection(
                uris = uris,
                id = id,
                sessionAtSelection = sessionAtSelection,
                urlAtSelection = urlAtSelection,
                pipeline = pipeline,
            )
        }
        try {
            if (source == "camera") launchCamera()
            else {
                AppOpenAdHotStartHandler.setSkipNextShow("EP 选择资源返回")
                pickerLaunched = true
                // Opens the system document picker with multiple selection, limited to images,
                // PDF, Word, PowerPoint and plain text.
                fileLauncher.launch(
                    Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                        addCategory(Intent.CATEGORY_OPENABLE)
                        type = "*/*"
                        putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                        putExtra(
                            Intent.EXTRA_MIME_TYPES,
                            arrayOf(
                                "image/*",
                                "application/pdf",
                                "application/msword",
                                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                                "application/vnd.ms-powerpoint",
                                "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                                "text/plain",
                            ),
                        )
                    },
                )
            }
        } catch (_: Exception) {
            pickerLaunched = false
            AppOpenAdHotStartHandler.clearSkipFlag()
            completeFilePicker(null)
        }
    }

    /**
     * Opens the photo selection intent for the pending callback. If no callback is pending or the
     * page changed, the callback is answered with null instead.
     */
    private fun launchCamera() {
        if (filePickerCallback != null && currentBinding != null && viewModel.validSession() &&
            webView?.url == filePickerUrl
        ) {
            try {
                AppOpenAdHotStartHandler.setSkipNextShow("EP 拍照返回")
                pickerLaunched = true
                fileLauncher.launch(StudySetCreationActivity.photoSelectionIntent(requireContext()))
            } catch (_: Exception) {
                pickerLaunched = false
                AppOpenAdHotStartHandler.clearSkipFlag()
                completeFilePicker(null)
            }
            return
        }
        completeFilePicker(null)
    }

    /**
     * Runs once picked URIs arrive. If the request, document and session are unchanged, the result
     * goes to the materials pipeline.
     */
    private fun applyMaterialSelection(
        id: String,
        sessionAtSelection: String,
        urlAtSelection: String?,
        pipeline: ExamPrepMaterials,
        uris: Array<Uri>?,
    ) {
        // A cancelled or replaced request, or a newer document, drops the result without reply.
        if (selectRequestId != id || sessionToken != sessionAtSelection || !viewModel.validSession()) return
        // The parse error is read before launching, so the value seen is the one from this pick.
        val error = materialError
        val job = viewLifecycleOwner.lifecycleScope.launch {
            runSelectMaterials(error, uris, pipeline, id, sessionAtSelection, urlAtSelection.orEmpty())
        }
        // Kept so that a cancelRequest or a new document can cancel this processing.
        selectJob = job
    }

    /**
     * Sends a success or failure message to the page's request resolver under requestId.
     */
    internal fun resolveMaterialSelection(
        requestId: String,
        value: JsonElement?,
        error: String? = null,
    ) {
        val message = if (error == null) WebkitBridgeScripts.success(requestId, value)
        else WebkitBridgeScripts.failure(requestId, error, "Material selection failed")
        webView?.evaluateJavascript(WebkitBridgeScripts.resolverCall("FennevanEPRequests", message), null)
    }

    /**
     * Opens the history picker for a page request. The result is answered in the historyPicker
     * callback.
     */
    private fun startHistorySelection(request: JsonObject) {
        val id = runCatching { request["requestId"].asString }.getOrNull() ?: return
        if (!id.matches(Regex("[A-Za-z0-9_-]{1,120}")) || id in seenRequestIds) return
        // Unlike selectMaterials, the id is recorded only after the busy check, so the page may
        // retry a BUSY id.
        if (seenRequestIds.size >= 4096 || !isInteractive() || !viewModel.validSession() ||
            historyPickerOpen || pickerLaunched || filePickerCallback != null || selectRequestId != null
        ) {
            sendResponse(id, null, "BUSY")
            return
        }
        seenRequestIds += id
        // The URL snapshot must still match when the result arrives, or the result is dropped.
        val page = webView?.url.orEmpty()
        val accepted = HistorySelectionRequest(id, sessionToken, page, viewModel.uid)
        historyRequest = accepted
        historyPickerOpen = true
        try {
            AppOpenAdHotStartHandler.setSkipNextShow("EP 历史选题返回")
            historyPicker.launch(Intent(requireContext(), HistorySelectionActivity::class.java))
        } catch (_: Exception) {
            // A failed launch frees the picker slot and answers UNAVAILABLE.
            AppOpenAdHotStartHandler.clearSkipFlag()
            historyPickerOpen = false
            historyRequest = null
            sendResponse(id, null, "UNAVAILABLE")
        }
    }

    /**
     * History responses go through the same resolver as material responses, with their own failure
     * text.
     */
    internal fun sendResponse(id: String, data: JsonElement?, error: String? = null) {
        val message = if (error == null) WebkitBridgeScripts.success(id, data)
        else WebkitBridgeScripts.failure(id, error, "History selection unavailable")
        val script = WebkitBridgeScripts.resolverCall("FennevanEPRequests", message)
        webView?.evaluateJavascript(script, null)
    }

    /**
     * True when the action's page URL is still shown in a live host.
     */
    private fun isActionTargetActive(action: ExamPrepHostPolicy.Action) =
        page != null && currentBinding != null && !finished && viewModel.validSession() &&
            webView?.url == action.page && activity?.isFinishing == false

    /**
     * Returns true when the loading token was parked in exportWaiting for a later share or print.
     * The caller must then not end it.
     */
    private fun handoffExportLoading(
        action: ExamPrepHostPolicy.Action,
        token: Any?,
        loading: WebOperationLoading,
    ): Boolean {
        // A granted mock exam preview keeps its loading token until the matching share/print export arrives.
        if (action.type == "requestMockExamPreviewAccess" && token != null) {
            // Only share and print previews hand off. Any other payload action returns false, and
            // the token is ended normally.
            val type = when (action.payload["action"]?.asString) {
                "share" -> "shareMockExam"
                "print" -> "printMockExam"
                else -> return false
            }
            val handoff = ExportWaiting(type, action.page, token)
            exportWaiting = handoff
            // If no matching export arrives within 60 s, the token is ended here and the user is
            // asked to retry.
            exportJob = viewLifecycleOwner.lifecycleScope.launch {
                delay(EXPORT_HANDOFF_TIMEOUT_MS)
                if (exportWaiting === handoff) {
                    exportWaiting = null
                    exportJob = null
                    loading.end(token)
                    if (isActionTargetActive(action) && isInteractive()) {
                        ToastUtils.showShort(R.string.please_try_again_later)
                    }
                }
            }
            return true
        }
        return false
    }

    /**
     * Pushes the current dark mode into the loaded page. The page function is optional.
     */
    private fun syncDarkMode() {
        if (!isPageLoaded) return
        val target = webView ?: return
        target.evaluateJavascript(
            "window.setExamPrepDarkMode && window.setExamPrepDarkMode(${AppearanceManager.isDarkMode(requireContext())});",
            null,
        )
    }

    /**
     * Answers the pending callback once and clears it first, so nested calls do nothing.
     */
    private fun completeFilePicker(values: Array<Uri>?) {
        val callback = filePickerCallback ?: return
        filePickerCallback = null
        val sameDocument = page != null && currentBinding != null && viewModel.validSession() &&
            webView?.url == filePickerUrl
        filePickerUrl = null
        // Only a bounded set of content:// URIs is handed back to the page.
        val accepted = values?.takeIf {
            // Example: 31 URIs, or one file scheme URI, are answered as null. 30 content URIs from
            // the same page pass through.
            sameDocument && it.size <= 30 && it.all { uri -> uri.scheme == "content" }
        }
        callback.onReceiveValue(accepted)
    }

    /**
     * Starts a new document on the existing page: a new token, materials pipeline and requests
     * pipeline, then the URL is built and loaded.
     */
    internal fun prepare() {
        // With no page yet, it creates one instead and returns.
        val host = page ?: run {
            createPage()
            return
        }
        if (preparing || finished) return
        // State from the previous document is dropped before the token changes.
        studyGuideKey = null
        historyRequest = null
        requests?.close()
        selectJob?.cancel()
        selectRequestId = null
        completeFilePicker(null)
        val document = UUID.randomUUID().toString()
        sessionToken = document
        val pipeline = ExamPrepMaterials(requireContext().applicationContext)
        materials = pipeline
        // The source check lets the requests pipeline refuse work after the page, document or
        // session changes.
        requests = viewModel.requests(
            scope = viewLifecycleOwner.lifecycleScope,
            source = {
                page === host && currentBinding != null && !finished && sessionToken == document &&
                    viewModel.validSession()
            },
            evaluate = { script -> webView?.evaluateJavascript(script, null) },
            materials = pipeline,
        )
        sheetOpen = false
        host.beginLoad()
        preparing = true
        binding.retry.isVisible = false
        binding.loading.isVisible = true
        prepareJob = viewLifecycleOwner.lifecycleScope.launch {
            try {
                val environment = viewModel.environment()
                val script = ExamPrepHostPolicy.script(
                    environment,
                    sessionToken,
                )
                val packagedEntry = arguments?.getString("epId")
                // Example: without an epId the entry is create and the page is plan-create. With
                // an epId the entry is plan and the page is study-plan-topics.
                val entry = arguments?.getString("entry") ?: if (packagedEntry == null) "create" else "plan"
                val prefill: Map<String, String> = if (entry == "create") {
                    // The prefill is optional. Any failure loads the create page without it.
                    try {
                        OnboardingRepository().firstPlanPrefill(viewModel.uid)
                    } catch (error: CancellationException) {
                        throw error
                    } catch (_: Exception) {
                        emptyMap()
                    }
                } else emptyMap()
                val url = Uri.parse("https://appassets.androidplatform.net/assets/fennevan_h5/exam_prep/page/exam-prep.html")
                    .buildUpon()
                    .appendQueryParameter("hostSheet", "1")
                    .appendQueryParameter("presentationMode", "page")
                    .appendQueryParameter("entry", entry)
                    .appendQueryParameter("page", if (entry == "create") "plan-create" else "study-plan-topics")
                prefill.forEach { (key, value) -> url.appendQueryParameter(key, value) }
                // Only these argument keys are forwarded to the page, and only when present.
                listOf(
                    "epId", "outlineId", "packageId", "status", "examCode",
                    "examFamily", "epType", "planTitle", "recheckOwnership", "experimentGroup",
                ).forEach { key -> arguments?.getString(key)?.let { url.appendQueryParameter(key, it) } }
                val uri = url
                    .appendQueryParameter("lang", LanguageUtil.getLanguage())
                    .appendQueryParameter("insightDismissed", if (viewModel.insightDismissed()) "1" else "0")
                    .appendQueryParameter(
                        "theme", if (AppearanceManager.isDarkMode(requireContext())) "dark" else "light"
                    )
                    .build()
                // The load happens only if this document is still current after the suspending
                // calls.
                if (page === host && sessionToken == document && !finished && viewModel.validSession()) {
                    host.load(uri.toString(), script)
                    pageJob?.cancel()
                    // Checks the environment again after loading. A failure closes the host.
                    pageJob = viewLifecycleOwner.lifecycleScope.launch {
                        checkEnvironment()
                    }
                }
            } catch (error: CancellationException) {
                throw error
            } catch (_: Exception) {
                // Any preparation failure marks the page failed.
                host.fail()
            } finally {
                if (page === host && sessionToken == document) preparing = false
            }
        }
    }

    private companion object {
        /**
         * How long a granted preview keeps its loading token while waiting for the matching
         * export.
         */
        const val EXPORT_HANDOFF_TIMEOUT_MS = 60_000L
    }

}
