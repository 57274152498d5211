/*
 * Hosts the web page of one AppWebDestination, either as the body of its own activity or as the
 * Writing tab inside MainActivity. onCreate checks the arguments and initialises AppWebViewModel.
 * onCreateView builds a WebPageContainer whose extension, made by remoteProtocol, mounts the
 * message bridge and loads the start URL. Each bridge message is parsed, turned into a Command by
 * the view model, and carried out by execute; answers go back to the page through the
 * RemotePageProtocol. Work that finishes later (pickers, paywalls, permissions, file saves)
 * records the document generation at its start and answers only if isCurrentDocument still holds.
 * A pending file save survives process recreation through the saved-state bundle.
 */
package com.jalvofen.panda.ui.appweb

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import com.hjq.permissions.XXPermissions
import com.jalvofen.panda.R
import com.jalvofen.panda.app.web.AppWebRenderHealth
import com.jalvofen.panda.app.web.WebOperationLoading
import com.jalvofen.panda.ui.main.MainActivity
import com.jalvofen.panda.ui.vip.VipBuyMoreAIActivity
import com.jalvofen.panda.user.manager.UserManager
import com.jalvofen.panda.viewmodel.AppWebViewModel
import com.jalvofen.web.bridge.BridgeReadiness
import com.jalvofen.web.bridge.BridgeRuntime
import com.jalvofen.web.engine.WebEngine
import com.jalvofen.web.engine.WebEngineChromeClient
import com.jalvofen.web.engine.WebEngineClient
import com.jalvofen.web.network.NativeResourceProxy
import com.jalvofen.web.page.MessageBridgeMounter
import com.jalvofen.web.page.RemotePageProtocol
import com.jalvofen.web.page.WebPageContainer
import com.jalvofen.web.page.WebPageExtension
import java.lang.ref.WeakReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Web page host of [AppWebActivity] and of the Writing tab: loads the destination on the H5
 * origin, hands the page's bridge calls to [AppWebViewModel] and carries out the native side of
 * each command (replies, saving files and images, picking images, links, paywall, voice).
 */
class AppWebFragment : Fragment() {
    /** One save-file request waiting for the system file picker. */
    data class PendingSave(
        val requestId: String?,
        val generation: Long,
        val command: AppWebViewModel.Command.SaveFile,
        val staged: AppWebPendingSave?,
    )

    /**
     * Both view models are scoped to this fragment, so a Writing tab and an activity each get
     * their own.
     */
    internal val viewModel: AppWebViewModel by viewModels()
    internal val tutorVoiceViewModel: TutorVoiceViewModel by viewModels()
    /**
     * isForeground is passed as a function, so the loading helper checks visibility when it needs
     * to, not once at creation.
     */
    internal val operationLoading by lazy { WebOperationLoading(this, childFragmentManager, "", ::isForeground) }

    /**
     * Exists only while the view exists and is cleared in onDestroyView; every use goes through
     * ?., so a callback that arrives late does nothing.
     */
    private var container: WebPageContainer? = null
    /**
     * Set by remoteProtocol for the current engine; replies and scripts are sent through it.
     */
    private var protocol: RemotePageProtocol? = null
    internal var activeTutorVoice: AppWebBridge.Message.TutorVoice? = null
    internal var pendingPermissionRequest: PermissionRequest? = null
    internal var audioPermissionResult: AppWebDocumentResult<Boolean>? = null
    /**
     * Token returned by operationLoading.begin, kept so that whichever path ends the save can also
     * end the loading indicator.
     */
    internal var pendingSaveToken: Any? = null
    /**
     * Allows one file save at a time; a second request gets "BUSY" until this is cleared.
     */
    internal var saveFileInProgress = false
    internal var savingImage = false
    internal var paywallJob: Job? = null
    internal var pendingPaywall: AppWebViewModel.Command.CheckPaywall? = null
    /**
     * The save waiting for the document picker in this process; compared by identity in
     * finishSaveFile.
     */
    private var pendingSave: PendingSave? = null
    /**
     * A staged save restored from the bundle after process recreation, kept only when it belongs
     * to the same session.
     */
    private var restoredSave: AppWebPendingSave? = null
    /**
     * The image request together with the document generation it came from, consumed by the first
     * picker result.
     */
    private var pendingImages: Pair<AppWebViewModel.Command.PickTutorImages, Long>? = null
    /**
     * The WebView's file chooser callback, held until the chooser activity returns.
     */
    private var fileChooserCallback: ValueCallback<Array<Uri>>? = null
    private var tutorPayment: TutorPaymentReturn? = null
    private var backRequest: TutorBackRequest? = null
    /**
     * Resumed and not hidden, updated by onResume, onPause and onHiddenChanged; it is collected in
     * the view lifecycle scope.
     */
    private val foreground = MutableStateFlow(false)
    /**
     * Disabled at first; onStateChanged enables it only while the page is visible, so a hidden tab
     * does not take back presses.
     */
    private val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() = onBack()
    }
    private var loadingDialog: AlertDialog? = null

    /**
     * -1 when there is no container, so a generation captured from a live document no longer
     * matches after the view is gone.
     */
    internal val currentGeneration: Long get() = container?.documentGeneration ?: -1L
    /**
     * The Writing tab is the case where the host activity is MainActivity.
     */
    private val embeddedInTab get() = activity is MainActivity
    private val destination get() = viewModel.destination

    /**
     * The URI is kept only on RESULT_OK; any other result reaches onDocumentChosen as null and is
     * handled as a cancellation.
     */
    private val createDocument = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onDocumentChosen(result.data?.data?.takeIf { result.resultCode == Activity.RESULT_OK })
    }
    /**
     * The contract caps the selection at 10; onImagesPicked then trims the list to the request's
     * own maximum.
     */
    private val pickImages = registerForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(10)) { uris ->
        onImagesPicked(uris)
    }
    private val takePhoto = registerForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
        val request = pendingImages ?: return@registerForActivityResult
        // Cleared before the checks so the same request cannot be answered twice.
        pendingImages = null
        // A missing bitmap, or a page that has changed since the request, is reported as
        // "cancelled".
        if (bitmap == null || !isCurrentDocument(request.second)) {
            replyToWeb(request.first.requestId, null, "cancelled")
            return@registerForActivityResult
        }
        // Written to one fixed cache file, which each new photo overwrites, at JPEG quality 90.
        val file = java.io.File(requireContext().cacheDir, "tutor-photo.jpg")
        file.outputStream().use { bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it) }
        // Put back because onImagesPicked reads and clears pendingImages to find the request and
        // its generation.
        pendingImages = request
        onImagesPicked(listOf(Uri.fromFile(file)))
    }
    /**
     * parseResult turns the activity result into the selected URIs, or null on cancel; the
     * callback is answered once and dropped.
     */
    private val chooseFiles = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        fileChooserCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(result.resultCode, result.data))
        fileChooserCallback = null
    }
    /**
     * Ignored unless a tutor payment is pending; a missing result extra counts as "dismissed".
     */
    private val tutorPaywall = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val payment = tutorPayment ?: return@registerForActivityResult
        tutorPayment = null
        viewModel.onPaywallClosed()
        val outcome = result.data?.getStringExtra("tutorPaymentResult") ?: "dismissed"
        // complete may give no script, and then nothing is sent; otherwise the script goes out
        // once the bridge is ready.
        payment.complete(viewModel.sessionUid, currentGeneration, SystemClock.elapsedRealtime(), outcome)
            ?.let { protocol?.send(it, BridgeReadiness.BRIDGE) }
    }
    /**
     * After the generic paywall closes, the membership state is rechecked and the page reloads
     * only if the view model returns a URL that differs from the current one.
     */
    private val vipPaywall = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        viewModel.onPaywallClosed()
        val url = container?.engine?.url
        lifecycleScope.launch {
            viewModel.onMembershipChanged(isMember = false, currentUrl = url, resumeAfterPurchase = true)
                ?.takeIf { it != url }?.let { container?.load(it) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        val destination = AppWebDestination.fromName(args.getString(ARG_DESTINATION))
        // An unknown destination name, or an init that fails, closes the page at once; the early
        // return skips registering the back callback and restoring a save.
        if (destination == null || !viewModel.init(destination, args.getString(ARG_URL), args.getString(ARG_ENTRY))) {
            finish()
            return
        }
        // A save from another session is dropped here, so its staged file is never written to that
        // session's picker result.
        restoredSave = AppWebPendingSave.restore(savedInstanceState)?.takeIf { it.uid == viewModel.sessionUid }
        // Registered with this fragment as owner, so the callback is removed with the fragment's
        // lifecycle.
        requireActivity().onBackPressedDispatcher.addCallback(this, backCallback)
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, state: Bundle?): View {
        // When the session is not valid, an empty view is returned and no WebView is built.
        if (!viewModel.isSessionValid()) return View(inflater.context)
        val origin = viewModel.h5Origin
        // Render monitoring counts only same-origin URLs, a restored URL is kept only if it is a
        // trusted https URL, and prepare reports false when the engine has no Android WebView.
        val page = WebPageContainer(
            context = requireContext(),
            owner = viewLifecycleOwner,
            monitoring = AppWebRenderHealth.monitoring(destination.gateKey, origin) { AppWebUrls.isSameOrigin(it, origin) },
            restoreUrl = { it.takeIf(AppWebUrls::isTrustedHttpsUrl) },
            prepare = { engine, done -> engine.androidWebView?.let { AppWebSessions.prepare(it, viewModel.sessionUid, done) } ?: false },
            extensions = AppWebCreatePageExtension(this),
        )
        container = page
        // The container observes the view lifecycle, so it follows the view rather than the
        // fragment.
        viewLifecycleOwner.lifecycle.addObserver(page)
        // These collectors run in the view's scope and stop when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch { foreground.collect(ForegroundCollector(this@AppWebFragment)) }
        viewLifecycleOwner.lifecycleScope.launch { UserManager.userEventFlow.collect(AccountChangeCollector(this@AppWebFragment)) }
        viewLifecycleOwner.lifecycleScope.launch { tutorVoiceViewModel.starting.collect(TutorVoiceLoadingCollector(this@AppWebFragment)) }
        // Started after the collectors are launched.
        page.start()
        return page.view
    }

    /** The page extension for one engine: bridge listener, document script and navigation rules. */
    internal fun remoteProtocol(engine: WebEngine): WebPageExtension {
        // Both directions of the bridge are gated on the session, so messages stop once the
        // session is no longer valid.
        val origin = viewModel.h5Origin
        val mounter = MessageBridgeMounter(
            engine, origin, AppWebBridge.LISTENER_NAME,
            canReceive = { viewModel.isSessionValid() },
            canSend = { viewModel.isSessionValid() },
            onMessage = RemoteBridgeMessageHandler(this),
        )
        // Stored so replyToWeb and the script senders reach this engine's page.
        val remote = RemotePageProtocol(mounter, NativeResourceProxy(AppWebContainerOptions.network(origin)))
        protocol = remote
        return object : WebPageExtension {
            override val client = object : WebEngineClient {
                // A navigation is suppressed whenever openDecision returns true; a navigation made
                // without a user gesture never opens anything.
                override fun shouldOverrideUrlLoading(engine: WebEngine, request: WebResourceRequest): Boolean =
                    openDecision(AppWebNavigation.forNavigation(request.url.toString(), request.isForMainFrame), request.hasGesture())

                // Subresource requests go through the native proxy configured for the H5 origin.
                override fun shouldInterceptRequest(engine: WebEngine, request: WebResourceRequest) = remote.intercept(request)

                override fun onPageFinished(engine: WebEngine, url: String?) {
                    viewModel.onUrlVisited(url)
                    // Reports whether the container ended up FAILED, so the view model can tell a
                    // failed load from a successful one.
                    viewModel.onPageFinished(url, container?.state == com.jalvofen.web.page.WebPageState.FAILED)
                }

                override fun doUpdateVisitedHistory(engine: WebEngine, url: String?, isReload: Boolean) = viewModel.onUrlVisited(url)
            }
            override val chromeClient = object : WebEngineChromeClient {
                override fun onShowFileChooser(
                    engine: WebEngine,
                    callback: ValueCallback<Array<Uri>>,
                    params: WebChromeClient.FileChooserParams,
                ): Boolean {
                    // An earlier chooser callback is answered with null before being replaced, so
                    // it is not left waiting.
                    fileChooserCallback?.onReceiveValue(null)
                    fileChooserCallback = callback
                    chooseFiles.launch(AppWebFileChooser.intent(params))
                    // True tells the WebView that the app is showing the chooser and will answer
                    // the callback.
                    return true
                }

                override fun onPermissionRequest(request: PermissionRequest) = onMicrophoneRequest(engine, request)

                override fun onPermissionRequestCanceled(request: PermissionRequest) {
                    // Clears the slot only if the cancelled request is the one being held, leaving
                    // a newer request in place.
                    if (pendingPermissionRequest === request) pendingPermissionRequest = null
                }
            }

            override fun mount(ready: () -> Unit): Boolean {
                // If the bridge cannot be mounted, the page is not loaded and ready is not called.
                if (!mounter.mount()) return false
                // The document script is set before the load and set again through the callback
                // given to load, so it is rebuilt from the state at that time (theme, visibility).
                remote.configureDocument(documentScript())
                container?.load(pageUrl()) { remote.configureDocument(documentScript()) }
                ready()
                return true
            }

            override fun injectDocumentScript(url: String?) = mounter.injectDocumentScript(url)

            override fun onBrowserNavigation(url: String?) = onDocumentChanged()

            /**
             * Resets the per-document state; the pending microphone result is cancelled so a grant
             * cannot reach the new document.
             */
            override fun onDocumentChanged() {
                remote.beginDocument()
                viewModel.onDocumentNavigation()
                tutorVoiceViewModel.resetDocument()
                audioPermissionResult?.cancel()
                audioPermissionResult = null
            }

            override fun close() = remote.dispose()
        }
    }

    /**
     * True when the night bits of uiMode say night mode is on.
     */
    private val darkTheme get() = resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK ==
        android.content.res.Configuration.UI_MODE_NIGHT_YES

    private fun documentScript(): String? = viewModel.documentStartScript(
        bridgeInstalled = true,
        darkTheme = darkTheme,
        embeddedInTab = embeddedInTab,
        isVisible = isForeground(),
    )

    /** The start URL with the container, presentation and appearance parameters the page reads. */
    private fun pageUrl(): String {
        // Adds the presentation parameters; app data is injected only for destinations that ask
        // for it (not LINK).
        val url = AppWebUrls.withAppPresentation(viewModel.startUrl(), embeddedInTab, destination.injectsAppData)
        // The top inset belongs to the web page only in the Tutor case or for writing pages inside
        // the tab, as judged by webOwnsTopInset.
        val webOwnsTop = AppWebUrls.webOwnsTopInset(url, viewModel.h5Origin, destination == AppWebDestination.TUTOR,
            embeddedInTab && destination.isWriting())
        return AppWebUrls.withAppAppearance(url, darkTheme, 0f, webOwnsTop)
    }

    /** Turns a navigation decision into an in-app or external open; true keeps the WebView from loading it. */
    private fun openDecision(decision: AppWebNavigation.Decision, gesture: Boolean): Boolean {
        // Allow lets the WebView load the URL itself; Block, or any non-Allow decision without a
        // user gesture, is swallowed.
        if (decision == AppWebNavigation.Decision.Allow) return false
        if (decision == AppWebNavigation.Decision.Block || !gesture) return true
        // Any other decision made with a gesture goes to the view model, and the resulting command
        // runs against the current generation.
        execute(viewModel.onUserLinkRequest(decision, isForeground(), SystemClock.elapsedRealtime()), currentGeneration)
        return true
    }

    internal fun onBridgeMessage(raw: String?, runtime: BridgeRuntime) {
        val request = AppWebBridge.parseRequest(raw)
        // The runtime sees every parsed message first, before it is dispatched.
        AppWebBridge.routeRuntimeMessage(request, runtime)
        val voice = request.message as? AppWebBridge.Message.TutorVoice
        // Voice messages skip the view model and are handled natively.
        if (voice != null) return onTutorVoice(voice)
        // The generation comes from the runtime that delivered the message, so results are tied to
        // the sending document.
        execute(viewModel.onBridgeRequest(request, isForeground(), SystemClock.elapsedRealtime()), runtime.generation)
    }

    private fun execute(command: AppWebViewModel.Command, generation: Long) {
        when (command) {
            is AppWebViewModel.Command.Reply -> replyToWeb(command.requestId, command.data, null)
            is AppWebViewModel.Command.ReplyError -> replyToWeb(command.requestId, null, command.code)
            is AppWebViewModel.Command.CheckPaywall -> {
                // A new paywall check cancels the previous one, so only the latest request is
                // answered.
                paywallJob?.cancel()
                pendingPaywall = command
                // The Plus state is read when the check is launched.
                paywallJob = lifecycleScope.launch { runCheckPaywall(com.jalvofen.panda.app.util.CacheUtil.isPlusUser(), generation, command) }
            }
            is AppWebViewModel.Command.ResolveTutorBack -> backRequest?.takeIf { it.id == command.backId }?.resolve(command.handled)
            is AppWebViewModel.Command.SaveFile -> saveFile(command, generation)
            is AppWebViewModel.Command.SaveImage -> saveImage(command, generation)
            is AppWebViewModel.Command.PickTutorImages -> {
                // The generation is stored with the command so picker results can be checked
                // against the document.
                pendingImages = command to generation
                if (command.camera) takePhoto.launch(null)
                else pickImages.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
            }
            is AppWebViewModel.Command.OpenExternalUrl -> {
                // startActivity throws when no activity handles the URL; runCatching turns that
                // into opened = false.
                val opened = runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(command.url))) }.isSuccess
                // Sends {opened:true} on success; otherwise the null result makes the reply the
                // error "open_failed".
                replyToWeb(command.requestId, JsonObject().apply { addProperty("opened", true) }.takeIf { opened }, "open_failed")
            }
            is AppWebViewModel.Command.CopyText -> {
                val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText("text", command.text))
                replyToWeb(command.requestId, JsonObject().apply { addProperty("copied", true) }, null)
            }
            is AppWebViewModel.Command.CloseTutor -> {
                // The reply is sent before finish, while the page can still receive it, and only
                // when the page gave a request ID.
                command.requestId?.let { replyToWeb(it, JsonObject().apply { addProperty("closed", true) }, null) }
                finish()
            }
            is AppWebViewModel.Command.OpenInApp -> AppWebActivity.start(requireContext(), AppWebDestination.LINK, command.url)
            is AppWebViewModel.Command.OpenExternal -> runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(command.url))) }
            AppWebViewModel.Command.Close -> finish()
            // Goes back in the WebView history when it can, otherwise leaves the page.
            AppWebViewModel.Command.GoBack -> container?.engine?.takeIf { it.canGoBack() }?.goBack() ?: finish()
            AppWebViewModel.Command.AuthExpired -> lifecycleScope.launch {
                // A recovered session reloads the current URL; a failed recovery closes the page.
                if (viewModel.recoverWebSession()) container?.engine?.url?.let { container?.load(it) } else finish()
            }
            AppWebViewModel.Command.None -> Unit
        }
    }

    /** Sends the page the answer to [id]: [result] on success, else the error [message]. */
    internal fun replyToWeb(id: String?, result: JsonObject?, message: String?) {
        // Messages sent without an ID expect no answer.
        if (id == null) return
        // Result and error never go together: replyToWeb("r1", null, null) sends the error
        // "FAILED", and a non-null result ignores message.
        protocol?.send(AppWebBridge.replyScript(id, result, if (result == null) message ?: "FAILED" else null), BridgeReadiness.BRIDGE)
    }

    private fun saveFile(command: AppWebViewModel.Command.SaveFile, generation: Long) {
        // Only one save may run; a concurrent request gets "BUSY" at once.
        if (saveFileInProgress) return replyToWeb(command.requestId, null, "BUSY")
        saveFileInProgress = true
        // Each save gets a fresh staged name, so different saves do not share a cache file.
        val staged = AppWebPendingSave(viewModel.sessionUid, AppWebPendingSave.newStagedName())
        val request = PendingSave(command.requestId, generation, command, staged)
        pendingSave = request
        // The loading indicator stays up from here until the save completes, fails or is
        // cancelled.
        val token = operationLoading.begin()
        pendingSaveToken = token
        lifecycleScope.launch {
            // Writes the staged copy, checks that the document is still current and only then
            // launches the picker; a non-null error means the picker never opened.
            val error = AppWebPendingSave.stageThenLaunch(
                stage = { DocumentStager(command, context?.cacheDir, staged.stagedName).stage() },
                valid = { isCurrentDocument(generation) },
            ) {
                createDocument.launch(
                    Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                        .setType(command.mimeType).putExtra(Intent.EXTRA_TITLE, command.fileName),
                )
            }
            // On an error, the state set above is undone and the page gets the error.
            if (error != null) {
                operationLoading.end(token)
                pendingSaveToken = null
                saveFileInProgress = false
                finishSaveFile(request, error)
            }
        }
    }

    private fun onDocumentChosen(uri: Uri?) {
        val request = pendingSave
        // Without a context nothing can be written, so the result is dropped.
        val context = context ?: return
        if (request == null) {
            // The picker answered a save started before the process was recreated.
            val restored = restoredSave ?: return
            restoredSave = null
            // A restored save whose staged file is gone ends silently.
            val file = AppWebPendingSave.stagedFile(context.cacheDir, restored.stagedName) ?: return
            // A cancelled picker for a restored save only removes its staged file.
            if (uri == null) return discardStaged(context.cacheDir, restored)
            val token = operationLoading.begin()
            pendingSaveToken = token
            // The fragment is passed weakly so the write does not keep a destroyed fragment alive.
            lifecycleScope.launch { AppWebFragmentRestoredSave.complete(file, context.applicationContext, uri, WeakReference(this@AppWebFragment), token) }
            return
        }
        // Cancel path: ends loading, frees the busy flag and answers "CANCELLED".
        if (uri == null) {
            pendingSaveToken?.let(operationLoading::end)
            pendingSaveToken = null
            saveFileInProgress = false
            return finishSaveFile(request, "CANCELLED")
        }
        lifecycleScope.launch {
            AppWebFragmentSaveFileWriter.write(request.staged, context.applicationContext, request.command, uri,
                WeakReference(this@AppWebFragment), pendingSaveToken, request)
        }
    }

    /** Ends a save-file request: drops its staged copy and answers the page if it is still the same document. */
    internal fun finishSaveFile(request: PendingSave, error: String?) {
        // Identity check, so a newer pending save is never cleared by an older one.
        if (pendingSave === request) pendingSave = null
        // The staged copy is removed whether or not the page is still current.
        context?.cacheDir?.let { dir -> request.staged?.let { discardStaged(dir, it) } }
        if (isCurrentDocument(request.generation)) {
            // A null error gives {saved:true}; otherwise the error is the reply.
            replyToWeb(request.requestId, JsonObject().apply { addProperty("saved", true) }.takeIf { error == null }, error)
        }
    }

    private fun saveImage(command: AppWebViewModel.Command.SaveImage, generation: Long) {
        // While an image save runs, another request gets the lowercase "busy".
        if (savingImage) return replyToWeb(command.requestId, null, "busy")
        val proceed = {
            lifecycleScope.launch { AppWebFragmentSaveImage.save(this@AppWebFragment, { isCurrentDocument(generation) }, command) }
            Unit
        }
        // Saves straight away when TutorImageStore needs no legacy permission; otherwise
        // WRITE_EXTERNAL_STORAGE is requested first.
        if (!TutorImageStore.needsLegacyPermission()) return proceed()
        XXPermissions.with(requireContext()).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .request(SaveImagePermissionCallback({ isCurrentDocument(generation) }, proceed, this, command))
    }

    private fun onImagesPicked(uris: List<Uri>) {
        val (command, generation) = pendingImages ?: return
        // Consumed once, so a second result for the same request is ignored.
        pendingImages = null
        if (uris.isEmpty()) return replyToWeb(command.requestId, null, "cancelled")
        lifecycleScope.launch {
            // Trims to the request's maximum, so 10 picked with maxCount 4 prepares the first 4;
            // any failure becomes null and the page gets "image_too_large".
            val images = runCatching { viewModel.prepareTutorImages(uris.take(command.maxCount), command.maxCount) }.getOrNull()
            // A result for a document that has since changed is dropped without a reply.
            if (isCurrentDocument(generation)) {
                replyToWeb(command.requestId, images?.let { JsonObject().apply { add("images", it) } }, "image_too_large")
            }
        }
    }

    private fun onMicrophoneRequest(engine: WebEngine, request: PermissionRequest) {
        val origin = request.origin?.toString()
        // A request refused by the platform policy (destination, origin, session, foreground,
        // resources) is denied at once.
        if (!AppWebPlatformPolicy.acceptsMicrophone(destination == AppWebDestination.TUTOR, origin, engine.url,
                viewModel.h5Origin, viewModel.isSessionValid(), isForeground(), request.resources.toSet())
        ) return request.deny()
        // Only one WebView request is kept; an older one is denied before it is replaced.
        pendingPermissionRequest?.deny()
        pendingPermissionRequest = request
        // Tied to the current generation, and only a result of true grants the requested
        // resources; false or null denies them.
        audioPermissionResult = AppWebDocumentResult(currentGeneration) { granted ->
            if (granted == true) request.grant(request.resources) else request.deny()
        }
        XXPermissions.with(requireContext()).permission(Manifest.permission.RECORD_AUDIO).request(AppWebPermissionCallback(this, request))
    }

    private fun onTutorVoice(voice: AppWebBridge.Message.TutorVoice) {
        // Voice works only in Tutor and only while the page is in the foreground; other messages
        // are ignored.
        if (destination != AppWebDestination.TUTOR || !isForeground()) return
        when (voice.action) {
            "stopRecording" -> tutorVoiceViewModel.stop(voice.id)
            "cancelRecording" -> tutorVoiceViewModel.cancel(voice.id)
            else -> {
                // The generation is captured at start, so a recording cannot outlive its document
                // or its visibility.
                val generation = currentGeneration
                val valid = { isCurrentDocument(generation) && isForeground() }
                tutorVoiceViewModel.start(voice.id, viewModel.sessionUid, valid, { event, data ->
                    protocol?.send("window.dispatchEvent(new CustomEvent(${com.google.gson.Gson().toJson(event)},{detail:$data}));", BridgeReadiness.BRIDGE)
                }) { done ->
                    activeTutorVoice = voice
                    // An existing grant completes at once with startedAllowed true; otherwise the
                    // system request's callback completes it later.
                    val allowed = XXPermissions.isGranted(requireContext(), Manifest.permission.RECORD_AUDIO)
                    if (allowed) return@start completePermission(true, this, voice, viewLifecycleOwner, generation, voice, valid, done, true)
                    XXPermissions.with(requireContext()).permission(Manifest.permission.RECORD_AUDIO)
                        .request(AppWebVoicePermissionCallback(false, this, voice, viewLifecycleOwner, generation, voice, valid, done))
                }
            }
        }
    }

    internal fun setTutorVoiceLoading(loading: Boolean) {
        if (loading) showLoadingDialog() else dismissLoadingDialog()
    }

    internal fun onStateChanged(visible: Boolean) {
        // Back presses are handled only while the page is visible.
        backCallback.isEnabled = visible
        val tutor = destination == AppWebDestination.TUTOR
        // The page is told whether it is hidden, under the "visibility" key.
        protocol?.send(AppWebPlatformPolicy.visibilityScript(!visible, tutor), BridgeReadiness.BRIDGE, "visibility")
        container?.setVisible(visible)
        // Leaving the page refreshes purchase info, and Tutor also interrupts voice.
        if (visible) viewModel.onTabVisible() else {
            viewModel.refreshPurchaseInfoOnLeave()
            if (tutor) tutorVoiceViewModel.interrupt()
        }
    }

    override fun onResume() {
        super.onResume()
        // Resuming counts as foreground only if the fragment is not hidden, as happens with a
        // hidden tab.
        foreground.value = !isHidden
    }

    override fun onPause() {
        // Cleared before super so the collectors see the page leave before the pause completes.
        foreground.value = false
        super.onPause()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing a tab counts as foreground only when the fragment is also resumed.
        foreground.value = !hidden && isResumed
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        (pendingSave?.staged ?: restoredSave)?.save(outState)
    }

    override fun onDestroyView() {
        dismissLoadingDialog()
        container?.dispose()
        container = null
        // References are dropped so that late callbacks find no page and do nothing.
        protocol = null
        super.onDestroyView()
    }

    internal fun isForeground(): Boolean = isResumed && !isHidden

    /**
     * Checks that a generation captured earlier still names the shown document of a valid session.
     */
    internal fun isCurrentDocument(generation: Long): Boolean =
        AppWebPlatformPolicy.sameDocument(generation, currentGeneration, viewModel.isSessionValid())

    private fun onBack() {
        val engine = container?.engine
        if (destination == AppWebDestination.TUTOR && engine != null && protocol != null) {
            // A pending back request is cancelled, so only the latest one can be resolved.
            backRequest?.cancel()
            val id = "back-${SystemClock.elapsedRealtime()}"
            // The ID from elapsedRealtime lets ResolveTutorBack match its request; the scheduled
            // request calls finish.
            backRequest = TutorBackRequest(id, engine.view) { finish() }.also { it.schedule() }
            protocol?.send(TutorNativeBridge.backScript(id), BridgeReadiness.PAGE)
            return
        }
        // Outside Tutor, back walks the WebView history and closes the page at its start.
        if (engine?.canGoBack() == true) engine.goBack() else finish()
    }

    /** Leaves the page: the Writing tab closes itself in [MainActivity], the activity finishes. */
    internal fun finish() {
        // With no host activity, nothing is done.
        val host = activity ?: return
        if (host is MainActivity) host.closeWritingTab(this) else host.finish()
    }

    internal fun showLoadingDialog() {
        // Shows at most one dialog, and none when the fragment is not added; it cannot be
        // cancelled by the user.
        if (loadingDialog?.isShowing == true || !isAdded) return
        loadingDialog = AlertDialog.Builder(requireContext()).setView(android.widget.ProgressBar(requireContext()))
            .setCancelable(false).show()
    }

    internal fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    internal fun showMembershipDialog(message: Int, detail: String? = null) {
        if (!isAdded) return
        // The detail, when given, follows the message on a new line.
        AlertDialog.Builder(requireContext())
            .setMessage(listOfNotNull(getString(message), detail).joinToString("\n"))
            .setPositiveButton(android.R.string.ok, null).show()
    }

    internal fun resumeConfirmedPaywall(command: AppWebViewModel.Command.CheckPaywall, result: AppWebPaywallCheckResult) {
        // Depending on the view model, the page reloads, the Tutor is told membership is ready, or
        // the request gets {member:true}.
        when (val resume = viewModel.resumeConfirmedPaywall(result, command, container?.engine?.url)) {
            is AppWebPaywallResume.Reload -> container?.load(resume.url)
            is AppWebPaywallResume.NotifyTutor -> protocol?.send(
                TutorNativeBridge.membershipReadyScript(resume.requestId, resume.source), BridgeReadiness.BRIDGE,
            )
            null -> command.requestId?.let { replyToWeb(it, JsonObject().apply { addProperty("member", true) }, null) }
        }
    }

    internal fun startTutorPaywall(command: AppWebViewModel.Command.CheckPaywall) {
        // Without a request ID there is nothing to report back, so the generic paywall opens
        // instead.
        val requestId = command.requestId ?: return openVipPaywall()
        // Records what the return needs: the request, source, session, generation and start time.
        tutorPayment = TutorPaymentReturn(requestId, command.source.orEmpty(), viewModel.sessionUid, currentGeneration, SystemClock.elapsedRealtime())
        VipBuyMoreAIActivity.startForTutor(tutorPaywall, requireContext(), "tutor_${command.source}")
    }

    internal fun openVipPaywall() {
        // The paywall source is "app_web_" plus the destination's gate key.
        VipBuyMoreAIActivity.start(vipPaywall, requireContext(), "app_web_${destination.gateKey}")
    }

    internal fun failPaywall(command: AppWebViewModel.Command.CheckPaywall, code: String) {
        // Without a request ID the failure is not reported.
        val requestId = command.requestId ?: return
        // A payment source means a Tutor payment, which expects a "failed" payment event rather
        // than an error reply.
        if (command.source != null) {
            protocol?.send(TutorNativeBridge.paymentScript(requestId, command.source, "failed", code), BridgeReadiness.BRIDGE)
        } else {
            replyToWeb(requestId, null, code)
        }
    }

    companion object {
        private const val ARG_DESTINATION = "destination"
        private const val ARG_URL = "url"
        private const val ARG_ENTRY = "entry"
        private const val ARG_SOURCE_TAB = "sourceTab"
        private const val ARG_PRINTABLE = "printable"

        fun newInstance(
            destination: AppWebDestination,
            url: String? = null,
            entry: String? = null,
            sourceTab: String? = null,
            printable: Boolean = false,
        ) = AppWebFragment().apply {
            // entry falls back to sourceTab: entry null with sourceTab "math" stores entry "math".
            arguments = bundleOf(
                ARG_DESTINATION to destination.name, ARG_URL to url, ARG_ENTRY to (entry ?: sourceTab),
                ARG_SOURCE_TAB to sourceTab, ARG_PRINTABLE to printable,
            )
        }

        /** Delivers the microphone answer to a voice start once the page is resumed again. */
        internal fun completePermission(
            startedAllowed: Boolean,
            fragment: AppWebFragment,
            voice: AppWebBridge.Message.TutorVoice,
            owner: LifecycleOwner,
            generation: Long,
            pendingVoice: AppWebBridge.Message.TutorVoice,
            isValid: () -> Boolean,
            onDone: (Boolean) -> Unit,
            granted: Boolean,
        ) {
            // If permission was already held, voice resumes at once.
            if (startedAllowed) return AppWebTutorVoiceResume(fragment, pendingVoice, isValid, onDone, granted).invoke()
            // For a document that has changed, the voice is cleared only if it is still the active
            // one.
            if (!fragment.isCurrentDocument(generation)) {
                if (fragment.activeTutorVoice === voice) fragment.activeTutorVoice = null
                return
            }
            // Otherwise the completion runs in the owner's lifecycle scope.
            owner.lifecycleScope.launch {
                TutorVoicePermissionCompletion(owner, fragment, pendingVoice, isValid, onDone, granted).complete()
            }
        }
    }
}
