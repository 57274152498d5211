/*
 * Connects a hosted web page to the native screen. It binds a session to the logged-in user, works
 * out the start URL and the script injected at document start, and turns each bridge message from
 * the page into a Command that the host carries out. init must succeed before anything else:
 * destination is lateinit, and most methods return early while state is null. Entry points check
 * isSessionValid again, so after an account switch or logout no new commands or results come out.
 * Bridge calls go from onBridgeRequest to the capabilities registry, whose handlers read the
 * bridgeReady and pageReady flags; earlier page events set these flags and onDocumentNavigation
 * clears them. Membership and paywall checks are suspend functions that query
 * QonversionSyncManager under timeouts and pass the outcome to AppWebState.
 */
package com.jalvofen.panda.viewmodel

import android.net.Uri
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.auth.FirebaseIdTokenProvider
import com.jalvofen.panda.app.auth.IdTokenResult
import com.jalvofen.panda.app.manager.PurchaseInfoRefreshResult
import com.jalvofen.panda.app.manager.QonversionSyncManager
import com.jalvofen.panda.app.network.QonversionSyncResult
import com.jalvofen.panda.app.util.AppConstantInfo
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.app.util.LanguageUtil
import com.jalvofen.panda.config.FirebaseConfigManager
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.ui.appweb.AppWebBridge
import com.jalvofen.panda.ui.appweb.AppWebDestination
import com.jalvofen.panda.ui.appweb.AppWebNavigation
import com.jalvofen.panda.ui.appweb.AppWebPayload
import com.jalvofen.panda.ui.appweb.AppWebPaywallAccess
import com.jalvofen.panda.ui.appweb.AppWebPaywallCheckResult
import com.jalvofen.panda.ui.appweb.AppWebPaywallResume
import com.jalvofen.panda.ui.appweb.AppWebState
import com.jalvofen.panda.ui.appweb.AppWebUrls
import com.jalvofen.panda.ui.appweb.TutorImageAttachments
import com.jalvofen.panda.ui.appweb.resolveAppWebPaywallCheck
import com.jalvofen.panda.user.manager.UserManager
import com.jalvofen.web.bridge.CapabilityRegistry
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class AppWebViewModel : BaseViewModel() {
    /**
     * Every variant is an instruction for the host. Reply and ReplyError answer the page through
     * its requestId. Variants with a nullable requestId may be triggered by a page that expects no
     * answer. None means the host does nothing and sends no reply.
     */
    sealed class Command {
        data class Reply(val requestId: String, val data: JsonObject) : Command()
        data class ReplyError(val requestId: String, val code: String) : Command()
        data class CheckPaywall(val requestId: String?, val source: String? = null) : Command()
        data class ResolveTutorBack(val backId: String, val handled: Boolean) : Command()
        data class SaveFile(
            val requestId: String?,
            val fileName: String,
            val mimeType: String,
            val base64: String,
        ) : Command()
        data class SaveImage(val requestId: String, val base64: String) : Command()
        data class PickTutorImages(val requestId: String, val maxCount: Int, val camera: Boolean) : Command()
        data class OpenExternalUrl(val requestId: String, val url: String) : Command()
        data class CopyText(val requestId: String, val text: String) : Command()
        data class CloseTutor(val requestId: String?) : Command()
        data class OpenInApp(val url: String) : Command()
        data class OpenExternal(val url: String) : Command()
        object Close : Command()
        object GoBack : Command()
        /** 页面报告登录态失效, 交由 Activity 处理 */
        object AuthExpired : Command()
        object None : Command()
    }

    /** 一次桥调用的输入快照: 请求本身、宿主此刻是否在前台、调用时刻 */
    data class BridgeCall(
        val request: AppWebBridge.Request,
        val isForeground: Boolean,
        val nowMs: Long,
    )

    /**
     * Set only by a successful init. Reading it earlier throws, and that includes the default
     * argument of documentStartScript.
     */
    lateinit var destination: AppWebDestination
        private set
    /** Link 这类活动页面的启动 URL; null 表示用 destination 自带 path */
    private var initialUrl: String? = null
    /**
     * Holds the user id captured at init. It is used to tell whether the current account is still
     * the same one, and it is passed as expectedUid so that purchase results for another account
     * are not counted.
     */
    var sessionUid = ""
        private set
    /**
     * A null or blank entry from init falls back to destination.defaultEntry.
     */
    private var writingEntry = ""
    /**
     * Stays null until init succeeds, so a non-null value marks the model as initialized. Guards
     * across the class test it first.
     */
    private var state: AppWebState? = null

    /** 页面桥是否已注册, 由 bridgeReady 事件置位 */
    private var bridgeReady = false
    /** 页面是否已发 pageReady (仅在 bridgeReady 之后才生效) */
    private var pageReady = false
    /** 离开页面时是否已刷新过一次 purchaseInfo; 标签页重新可见时重置 */
    private var hasRefreshedPurchaseInfo = false

    /** 最近访问的可信 https URL, 供 [startUrl] 恢复 */
    private var lastVisitedUrl: String? = null

    /**
     * Returns false when there is no real logged-in user with a non-blank id, or when LINK arrives
     * without a trusted https URL. For any other destination an untrusted initialUrl is simply
     * dropped, and startUrl then uses the destination path. A second call does not rebind:
     * init(TUTOR, …) followed by init(LINK, …) keeps TUTOR and only reports isSessionValid().
     */
    fun init(destination: AppWebDestination, initialUrl: String?, writingEntry: String?): Boolean {
        if (state != null) return isSessionValid()
        val uid = currentUserId() ?: return false
        val safeUrl = initialUrl?.takeIf { AppWebUrls.isTrustedHttpsUrl(it) }
        if (destination == AppWebDestination.LINK && safeUrl == null) return false
        this.destination = destination
        this.initialUrl = safeUrl
        this.writingEntry = writingEntry?.takeIf { it.isNotBlank() } ?: destination.defaultEntry
        sessionUid = uid
        // The new state starts from the cached plus-user flag, so membership checks have a local
        // baseline before any backend query.
        state = AppWebState(uid).also { it.seedMembership(CacheUtil.isPlusUser()) }
        return true
    }

    /**
     * Only a real login counts, and a blank user id is treated the same as no user.
     */
    private fun currentUserId(): String? = if (UserManager.isRealLoggedIn()) {
        UserManager.userInfo?.userId?.takeIf { it.isNotBlank() }
    } else {
        null
    }

    /**
     * Returns false before init. Otherwise the result comes from AppWebState.isSameAccount against
     * the current id, which is null after logout.
     */
    fun isSessionValid(): Boolean = state?.isSameAccount(currentUserId()) == true

    /** 按本轮输入组装首文档载荷 */
    private fun buildPayloadInput(
        nativePaymentEnabled: Boolean,
        darkTheme: Boolean,
        embeddedInTab: Boolean,
        isVisible: Boolean,
        safeAreaTop: Float?,
        webOwnsTopInset: Boolean,
    ): AppWebPayload.Input = AppWebPayload.Input(
        destination.isWriting(),
        sessionUid,
        "3.0.8",
        LanguageUtil.getLanguage(),
        darkTheme,
        nativePaymentEnabled,
        if (embeddedInTab) "tab" else "page",
        writingEntry,
        destination.isWriting() &&
            Preferences.getCurrent().getBoolean(KEY_WRITING_ONBOARDING_SEEN, false),
        "User_P_B_1",
        "User_G_1",
        CacheUtil.getFirstInstallTime(),
        container = destination.container,
        isVisible = isVisible,
        reportedExperiments = if (destination == AppWebDestination.TUTOR) reportedExperiments() else emptyList(),
        safeAreaTop = safeAreaTop,
        webOwnsTopInset = webOwnsTopInset,
    )

    /**
     * 首文档注入脚本; 目的地不注入数据时返回 null.
     * 原生支付仅在装了桥且目的地支持时开启
     */
    fun documentStartScript(
        bridgeInstalled: Boolean,
        darkTheme: Boolean,
        embeddedInTab: Boolean = false,
        isVisible: Boolean = true,
        safeAreaTop: Float? = null,
        webOwnsTopInset: Boolean = destination.isWriting() && embeddedInTab,
    ): String? {
        // Destinations that do not inject app data get no script at all; themeChangeScript below
        // follows the same rule.
        if (!destination.injectsAppData) return null
        // Native payment needs both an installed bridge and a destination that supports it. For
        // example, bridgeInstalled=true with supportsNativePayment=false gives false.
        val input = buildPayloadInput(
            bridgeInstalled && destination.supportsNativePayment,
            darkTheme,
            embeddedInTab,
            isVisible,
            safeAreaTop,
            webOwnsTopInset,
        )
        return AppWebPayload.documentStartScript(input)
    }

    /** 已上报过的实验名单 */
    private fun reportedExperiments(): List<String> = Preferences.getCurrent()
        .getString(KEY_TUTOR_REPORTED_EXPERIMENTS, "")
        .orEmpty()
        .split(',')
        .filter { it.isNotBlank() }

    /** 记录已上报的命中实验名 */
    private fun recordExperimentReported(name: String) {
        // A name is added only when it is missing, so the stored list never repeats an entry.
        // Example: stored "a,b" plus "c" becomes "a,b,c", while adding "a" again writes nothing.
        val reported = reportedExperiments()
        if (name !in reported) {
            Preferences.getCurrent()
                .putString(KEY_TUTOR_REPORTED_EXPERIMENTS, (reported + name).joinToString(","))
        }
    }

    /** 主题切换补推脚本; 非注入目的地返回 null */
    fun themeChangeScript(darkTheme: Boolean): String? {
        if (!destination.injectsAppData) return null
        return AppWebPayload.themeChangeScript(darkTheme)
    }

    /** 记录最近访问的可信 https URL */
    fun onUrlVisited(url: String?) {
        // A null or untrusted URL leaves the previous value in place, so startUrl can only restore
        // a trusted address.
        if (AppWebUrls.isTrustedHttpsUrl(url)) lastVisitedUrl = url
    }

    /** 本次加载的 URL: 优先恢复最近访问的可恢复 URL, 其次启动 URL, 最后默认入口 */
    fun startUrl(): String {
        // Tried in order: the last visited URL (if restorableUrl accepts it against h5Origin),
        // then the initial URL from init, then the default page for the current network
        // environment and destination path.
        val restored = lastVisitedUrl?.let { AppWebUrls.restorableUrl(it, h5Origin) }
        return restored ?: initialUrl ?: AppWebUrls.pageUrl(AppConstantInfo.getNetEnvironment(), destination.path)
    }

    /** 当前网络环境的 H5 origin */
    val h5Origin: String by lazy { AppWebUrls.h5Origin(AppConstantInfo.getNetEnvironment()) }

    /** 新 document 开始: 置未就绪, 等页面脚本重新发 bridgeReady */
    fun onDocumentNavigation() {
        // Clearing both flags means pageReady can only become true again after the new document
        // sends bridgeReady. saveFile checks these flags to decide whether it is available.
        bridgeReady = false
        pageReady = false
    }

    /** 写作页同源加载成功后记下 onboarding 已看过 */
    fun onPageFinished(url: String?, loadFailed: Boolean) {
        // The onboarding flag is written only after a successful same-origin load of a writing
        // destination within a valid session. From then on, buildPayloadInput reports it as seen.
        if (!loadFailed && destination.isWriting() && isSessionValid() &&
            AppWebUrls.isSameOrigin(url, h5Origin)
        ) {
            Preferences.getCurrent().putBoolean(KEY_WRITING_ONBOARDING_SEEN, true)
        }
    }

    /** 付费页关闭: 释放付费链路状态 */
    fun onPaywallClosed() {
        // Does nothing before init.
        state?.onPaywallClosed()
    }

    /** 标签页重新可见: 允许离开时再刷新一次 purchaseInfo */
    fun onTabVisible() {
        // Works with refreshPurchaseInfoOnLeave, which sets the flag, so at most one leave-time
        // refresh runs per visible period.
        hasRefreshedPurchaseInfo = false
    }

    /**
     * 会员状态变化后查询 purchaseInfo (至多 3 次, 每次 5s 超时, 间隔 1.5s),
     * 确认后返回需恢复的 URL; 无需处理时返回 null
     */
    suspend fun onMembershipChanged(
        isMember: Boolean,
        currentUrl: String?,
        force: Boolean = false,
        resumeAfterPurchase: Boolean = false,
    ): String? {
        // Only writing destinations with a valid session are checked, and
        // AppWebState.shouldCheckMembership has the final say. Both force and resumeAfterPurchase
        // push it toward checking.
        val s = state ?: return null
        if (!destination.isWriting() || !isSessionValid()) return null
        if (!s.shouldCheckMembership(isMember, force || resumeAfterPurchase)) return null
        // Three attempts at most. A timeout inside withTimeoutOrNull gives null, which counts as
        // not confirmed.
        repeat(3) { attempt ->
            val membership = withTimeoutOrNull(5000L) {
                QonversionSyncManager.refreshPurchaseInfo(expectedUid = sessionUid)
            }
            // The session is checked again after every await, so a result that arrives after an
            // account switch is thrown away.
            if (!isSessionValid()) return null
            // Only a Success for the same uid counts. confirmed stays null when the refresh
            // failed, was skipped, timed out, or belonged to another uid.
            val confirmed = (membership as? PurchaseInfoRefreshResult.Success)
                ?.takeIf { it.uid == sessionUid }
                ?.hasActiveEntitlement()
            val manager = CacheUtil.isQonversionPlusUser()
            val resolved = confirmed == true || manager
            // After a purchase, only backend confirmation ends the loop early. Otherwise the loop
            // ends when the user is not a member or when backend or cache agree. Example:
            // isMember=true, the first attempt times out and the cache says false, so the loop
            // waits 1.5s and tries again. The third attempt ends the loop whatever the result.
            val done = if (resumeAfterPurchase) confirmed == true else !isMember || resolved
            if (done || attempt == 2) {
                // If the state rejects the outcome, the caller gets null and no URL is resumed.
                if (!s.onMembershipConfirmed(confirmed, manager, resumeAfterPurchase)) return null
                // When paymentResumeUrl gives nothing, the unchanged current URL is returned.
                return AppWebUrls.paymentResumeUrl(currentUrl, h5Origin, resolved) ?: currentUrl
            }
            delay(1500L)
        }
        return null
    }

    /** 网页链接的用户手势触发: 转成打开命令, 受限频约束 */
    internal fun onUserLinkRequest(decision: AppWebNavigation.Decision, isForeground: Boolean, nowMs: Long): Command =
        resolveNavigationCommand(decision, isForeground, nowMs)

    /** 把导航决策转成 OpenInApp/OpenExternal 命令; 限频未放行时返回 None */
    private fun resolveNavigationCommand(
        decision: AppWebNavigation.Decision,
        isForeground: Boolean,
        nowMs: Long,
    ): Command {
        // Before init no link opens.
        val s = state ?: return Command.None
        val command = when (decision) {
            is AppWebNavigation.Decision.OpenInApp -> Command.OpenInApp(decision.url)
            is AppWebNavigation.Decision.OpenExternal -> Command.OpenExternal(decision.url)
            // Allow and Block produce no command here.
            AppWebNavigation.Decision.Allow,
            AppWebNavigation.Decision.Block,
            -> return Command.None
        }
        // tryOpenLink applies the rate limit and the foreground rule. A denied open returns None,
        // so the page gets no reply.
        return if (s.tryOpenLink(nowMs, isForeground)) command else Command.None
    }

    /** 离开写作页时在后台刷新一次 purchaseInfo */
    fun refreshPurchaseInfoOnLeave() {
        // Each condition stops the refresh: not initialized, not a writing destination, already
        // refreshed in this visible period, or a stale session.
        if (state == null || !destination.isWriting() || hasRefreshedPurchaseInfo || !isSessionValid()) return
        hasRefreshedPurchaseInfo = true
        // Example: a gateKey of "x" gives the source "app_web_x_leave".
        val source = "app_web_${destination.gateKey}_leave"
        // Runs on the process lifecycle scope, so it is not tied to this view model's scope, and
        // its result is ignored here.
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            QonversionSyncManager.refreshPurchaseInfo(source = source)
        }
    }

    /** 解析原始桥消息并分流 */
    fun onBridgeMessage(raw: String?, isForeground: Boolean, nowMs: Long): Command =
        onBridgeRequest(AppWebBridge.parseRequest(raw), isForeground, nowMs)

    /** [onBridgeMessage] 的结构化入口: 调用方已解析的桥请求可直接传入 */
    fun onBridgeRequest(request: AppWebBridge.Request, isForeground: Boolean, nowMs: Long): Command {
        // Before init, or for a stale session, every message is ignored without a reply.
        if (state == null) return Command.None
        if (!isSessionValid()) return Command.None

        // nativeResponse 是对原生命令的应答, 不再回写
        if (request.message is AppWebBridge.Message.NativeResponse) return Command.None

        // Malformed or unsupported messages are answered with INVALID_REQUEST only when the page
        // gave an id to reply to.
        if (request.message is AppWebBridge.Message.Invalid ||
            request.message is AppWebBridge.Message.Unsupported
        ) {
            return request.id?.let { Command.ReplyError(it, "INVALID_REQUEST") } ?: Command.None
        }

        // The call is packed into one snapshot so every handler sees the same foreground flag and
        // timestamp.
        val call = BridgeCall(request, isForeground, nowMs)
        // A missing method name is dispatched as an empty string. A method with no handler falls
        // through to INVALID_REQUEST, or to None when there is no id.
        return capabilities.dispatch(request.method.orEmpty(), call)
            ?: request.id?.let { Command.ReplyError(it, "INVALID_REQUEST") }
            ?: Command.None
    }

    /** 强制刷新当前账号的 ID token; 成功且会话仍有效时返回 true */
    suspend fun recoverWebSession(): Boolean {
        // Validity is checked before and after the forced refresh, because the account can change
        // while the token is being fetched.
        if (!isSessionValid()) return false
        val refreshed = FirebaseIdTokenProvider.getIdToken(sessionUid, forceRefresh = true)
        return refreshed is IdTokenResult.Success && isSessionValid()
    }

    /** 把选中的图片编码为桥回执用的数组 */
    internal suspend fun prepareTutorImages(uris: List<Uri>, maxCount: Int): JsonArray? =
        TutorImageAttachments.encode(uris, maxCount)

    /**
     * 付费前核验会员: 15s 内刷新后端并按需同步; 会话或同步版本已变时返回 RETRY.
     * 结果为 RETRY/BOUND_TO_OTHER_ACCOUNT 或核验异常时埋点
     */
    internal suspend fun checkPaywallMembership(localMember: Boolean): AppWebPaywallCheckResult =
        withContext(Dispatchers.IO) {
            // The sync session version is captured up front. Any version change or account switch
            // during the check makes isCurrent false.
            val sessionVersion = QonversionSyncManager.currentSessionVersion()
            val allowOnCheckError = FirebaseConfigManager.getBoolean("appWebPaywallAllowOnCheckError")
            // Starts as Skipped, so the log reports SKIPPED when the backend refresh never
            // finished. Assignments made inside the timeout block survive a timeout, so partial
            // progress is still logged.
            var backend: PurchaseInfoRefreshResult = PurchaseInfoRefreshResult.Skipped
            var syncAttempted = false
            var syncResult: QonversionSyncResult? = null
            val isCurrent = {
                isSessionValid() && sessionVersion == QonversionSyncManager.currentSessionVersion()
            }
            try {
                // Backend refresh, optional sync and paywall check share one 15s budget. If it
                // runs out, check is null.
                val check = withTimeoutOrNull(15000L) {
                    backend = QonversionSyncManager.refreshPurchaseInfo(expectedUid = sessionUid)
                    if (!isCurrent()) return@withTimeoutOrNull null
                    // A session sync is attempted only when the local side already believes the
                    // user is a member.
                    if (localMember) {
                        syncAttempted = true
                        syncResult = QonversionSyncManager.syncSession(sessionVersion)
                    }
                    QonversionSyncManager.checkAppWebPaywall(backend, sessionUid, allowOnCheckError)
                }
                // This re-check covers staleness that appears after the timeout block has
                // returned.
                if (!isCurrent()) return@withContext AppWebPaywallCheckResult(AppWebPaywallAccess.RETRY)
                val resolved = resolveAppWebPaywallCheck(check, syncResult)
                // Only the blocking outcomes RETRY and BOUND_TO_OTHER_ACCOUNT are logged.
                if (resolved.access == AppWebPaywallAccess.RETRY ||
                    resolved.access == AppWebPaywallAccess.BOUND_TO_OTHER_ACCOUNT
                ) {
                    logPaywallCheck(check, localMember, backend, syncAttempted, syncResult)
                }
                resolved
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Any other exception is logged only while the session is still current, and is
                // then rethrown to the caller.
                if (isCurrent()) {
                    logPaywallCheck(null, localMember, backend, syncAttempted, syncResult, e.javaClass.simpleName)
                }
                throw e
            }
        }

    /** 付费核验被拦截时的埋点 */
    private fun logPaywallCheck(
        check: AppWebPaywallCheckResult?,
        localMember: Boolean,
        backend: PurchaseInfoRefreshResult,
        syncAttempted: Boolean,
        syncResult: QonversionSyncResult?,
        exceptionType: String? = null,
    ) {
        // The whole body is wrapped so a logging failure cannot change the paywall result.
        try {
            // Turns the backend result into a state name. A Success for another uid counts as
            // ACCOUNT_MISMATCH, even if it carries an entitlement.
            val backendState = when (backend) {
                is PurchaseInfoRefreshResult.Success -> when {
                    backend.uid != sessionUid -> "ACCOUNT_MISMATCH"
                    backend.hasActiveEntitlement() -> "MEMBER"
                    else -> "NO_MEMBERSHIP"
                }
                PurchaseInfoRefreshResult.Failed -> "FAILED"
                PurchaseInfoRefreshResult.Skipped -> "SKIPPED"
            }
            // The first matching case wins. Example: check=RETRY, backend Success for the same uid
            // without entitlement, sync SYNCED gives BACKEND_NOT_CONFIRMED_AFTER_SYNC. If instead
            // the backend had Failed, the result is BACKEND_QUERY_FAILED whatever the sync did.
            val reason = when {
                exceptionType != null -> "CHECK_EXCEPTION"
                check == null -> "CHECK_TIMEOUT"
                check.access == AppWebPaywallAccess.BOUND_TO_OTHER_ACCOUNT -> "BOUND_TO_OTHER_ACCOUNT"
                backendState == "ACCOUNT_MISMATCH" -> "BACKEND_ACCOUNT_MISMATCH"
                backendState == "FAILED" -> "BACKEND_QUERY_FAILED"
                backendState == "SKIPPED" -> "BACKEND_QUERY_SKIPPED"
                syncResult == QonversionSyncResult.SYNCED ||
                    syncResult == QonversionSyncResult.ALREADY_SYNCED ||
                    syncResult == QonversionSyncResult.BACKEND_ENTITLEMENT_PRESENT ->
                    "BACKEND_NOT_CONFIRMED_AFTER_SYNC"
                // A sync that was attempted but left no result, for example because it ran into
                // the timeout, is reported as SYNC_UNAVAILABLE.
                syncAttempted -> syncResult?.name ?: "SYNC_UNAVAILABLE"
                else -> "CHECK_UNAVAILABLE"
            }
            // When check is null, for a timeout or an exception, access is logged as RETRY.
            FirebaseLogger.logEvent(
                EVENT_PAYWALL_CHECK_BLOCKED,
                mapOf(
                    "account_uid" to sessionUid,
                    "entry" to destination.gateKey,
                    "access" to (check?.access?.name ?: "RETRY"),
                    "reason" to reason,
                    "local_member" to if (localMember) 1 else 0,
                    "backend_state" to backendState,
                    "sync_result" to (syncResult?.name ?: if (syncAttempted) "NOT_RECEIVED" else "NOT_ATTEMPTED"),
                    "api_environment" to AppConstantInfo.getNetEnvironment().name,
                    "sdk_environment" to if (AppConstantInfo.isDebug) "SANDBOX" else "PRODUCTION",
                    "build_type" to "release",
                    "error_type" to (exceptionType ?: ""),
                    "error_bypassed" to 0,
                ),
            )
        } catch (e: Exception) {
            // 埋点失败不影响付费核验
        }
    }

    /** 付费核验确认为会员时恢复付费前的页面状态 */
    internal fun resumeConfirmedPaywall(
        check: AppWebPaywallCheckResult,
        command: Command.CheckPaywall,
        currentUrl: String?,
    ): AppWebPaywallResume? {
        // Resumes only on a MEMBER result within a valid session. The state also receives the
        // current user id, the request id and the source of the triggering command.
        if (check.access != AppWebPaywallAccess.MEMBER || !isSessionValid()) return null
        return state?.resumeConfirmedPaywall(
            currentUserId(),
            currentUrl,
            h5Origin,
            destination,
            command.requestId,
            command.source,
        )
    }

    // ========================================================================
    // 能力注册表: 桥方法名 → handler
    // ========================================================================

    /** 按方法名分发的能力表; 未注册方法由 [onBridgeRequest] 回 INVALID_REQUEST */
    private val capabilities = CapabilityRegistry<BridgeCall, Command>().apply {
        // ---- 桥 / 页面就绪 ----
        register("bridgeReady") {
            // Sets only the bridge flag; pageReady must still arrive separately.
            bridgeReady = true
            Command.None
        }
        register("pageReady") {
            // A pageReady sent before bridgeReady leaves the flag false. Only one that comes after
            // bridgeReady makes it true.
            pageReady = bridgeReady
            Command.None
        }

        // ---- 生命周期 ----
        register("authExpired") { if (it.isForeground) Command.AuthExpired else Command.None }
        // Lifecycle requests from a page in the background are ignored without a reply.
        register("close") { if (it.isForeground) Command.Close else Command.None }
        register("goBack") { if (it.isForeground) Command.GoBack else Command.None }

        // ---- 文件 / 媒体 / 外链 / 剪贴板 ----
        register("saveFile") { call ->
            // 仅在前台且页面就绪时保存; 否则有 requestId 时回 NOT_AVAILABLE
            val msg = call.request.message as? AppWebBridge.Message.SaveFile
                ?: return@register Command.None
            // && binds tighter than ||. Writing destinations need bridgeReady, Tutor needs
            // pageReady, and every other destination is never available. All of them must be in
            // the foreground.
            val available = call.isForeground &&
                (destination.isWriting() && bridgeReady || destination == AppWebDestination.TUTOR && pageReady)
            if (!available) {
                // Only a save with a requestId gets NOT_AVAILABLE; the page gets no answer
                // otherwise.
                msg.requestId?.let { return@register Command.ReplyError(it, "NOT_AVAILABLE") }
                return@register Command.None
            }
            Command.SaveFile(msg.requestId, msg.fileName, msg.mimeType, msg.base64)
        }
        register("openPaywall") { call ->
            val opened = destination.supportsNativePayment &&
                state?.tryOpenPaywall(currentUserId(), call.isForeground) == true
            // Null when the message carries no Tutor paywall parameters, which selects the branch
            // below.
            val openedMessage = call.request.message as? AppWebBridge.Message.TutorPaywall
            // BUSY covers three cases: a destination without native payment, a page in the
            // background, and a state that refuses to open another paywall.
            if (!opened) {
                return@register call.request.id?.let { requestId ->
                    Command.ReplyError(requestId, "BUSY")
                } ?: Command.None
            }

            when {
                // The Tutor request id and source are taken from the message itself, not from the
                // request envelope.
                destination == AppWebDestination.TUTOR && openedMessage != null ->
                    Command.CheckPaywall(
                        requestId = openedMessage.requestId,
                        source = openedMessage.source,
                    )
                // The state was already marked open by tryOpenPaywall, so it is released at once
                // to avoid blocking later opens.
                destination == AppWebDestination.TUTOR -> {
                    // Tutor 未带付费参数: 不进付费核验, 直接释放付费状态
                    state?.onPaywallClosed()
                    Command.None
                }
                else -> Command.CheckPaywall(call.request.id)
            }
        }
        register("closeTutor") { call ->
            val message = call.request.message as AppWebBridge.Message.CloseTutor
            // Tutor-only: other destinations get unsupported_method and a page in the background
            // gets not_visible.
            guardBridgeCall(call, message.requestId) {
                Command.CloseTutor(message.requestId)
            }
        }
        register("resolveTutorBack") { call ->
            val message = call.request.message as AppWebBridge.Message.ResolveTutorBack
            // Only the destination is checked; this answer is forwarded even when the page is in
            // the background.
            if (destination != AppWebDestination.TUTOR) {
                Command.None
            } else {
                Command.ResolveTutorBack(message.backId, message.handled)
            }
        }
        register("saveImage") { call ->
            val message = call.request.message as AppWebBridge.Message.SaveImage
            guardBridgeCall(call, message.requestId) { Command.SaveImage(message.requestId, message.base64) }
        }
        // Both method names share one handler. Whether the camera is used comes from the message,
        // not from the method name.
        listOf<String>(
            "pickTutorImages",
            "takeTutorPhoto",
        ).forEach { bridgeMethod ->
            register(bridgeMethod) { call ->
                val message = call.request.message as AppWebBridge.Message.PickTutorImages
                guardBridgeCall(call, message.requestId) {
                    Command.PickTutorImages(message.requestId, message.maxCount, message.camera)
                }
            }
        }
        register("openExternalUrl") { call ->
            val message = call.request.message as AppWebBridge.Message.OpenExternalUrl
            guardBridgeCall(call, message.requestId) { Command.OpenExternalUrl(message.requestId, message.url) }
        }
        register("copyText") { call ->
            val message = call.request.message as AppWebBridge.Message.CopyText
            guardBridgeCall(call, message.requestId) { Command.CopyText(message.requestId, message.text) }
        }
        register("markExperimentReported") { call ->
            val message = call.request.message as AppWebBridge.Message.MarkExperimentReported
            // Unlike the guarded Tutor calls, this one does not check the foreground state.
            if (destination != AppWebDestination.TUTOR) {
                Command.ReplyError(message.requestId, "unsupported_method")
            } else {
                // Stored so that later document-start payloads for Tutor list this experiment in
                // reportedExperiments.
                recordExperimentReported(message.name)
                Command.Reply(
                    message.requestId,
                    JsonObject().apply { addProperty("recorded", true) },
                )
            }
        }
        // Goes through the same navigation decision and rate limit as link taps, so a refused
        // window yields None with no reply.
        register("openWindow") { call ->
            // 网页请求的新窗口: 与导航拦截走同一决策与限频
            val message = call.request.message as? AppWebBridge.Message.OpenWindow
                ?: return@register Command.None
            resolveNavigationCommand(
                AppWebNavigation.forNewWindow(message.url), call.isForeground, call.nowMs,
            )
        }
    }

    /**
     * Tutor 专属能力守卫: 非 Tutor 回 unsupported_method, 不在前台回 not_visible;
     * [requestId] 为 null 时不回执
     */
    private fun guardBridgeCall(
        call: BridgeCall,
        requestId: String?,
        produce: () -> Command,
    ): Command = when {
        // The destination is checked before the foreground state, so a non-Tutor page in the
        // background still gets unsupported_method.
        destination != AppWebDestination.TUTOR -> {
            if (requestId != null) Command.ReplyError(requestId, "unsupported_method")
            else Command.None
        }
        // A request without a requestId is dropped silently in both refusal cases.
        !call.isForeground -> {
            if (requestId != null) Command.ReplyError(requestId, "not_visible")
            else Command.None
        }
        else -> produce()
    }

    /**
     * Preference keys and the event name. Renaming a key makes stored values unreachable, and
     * reads then fall back to their defaults.
     */
    companion object {
        private const val KEY_WRITING_ONBOARDING_SEEN = "writing_onboarding_seen_v1"
        private const val KEY_TUTOR_REPORTED_EXPERIMENTS = "tutor_web_reported_experiments"
        private const val EVENT_PAYWALL_CHECK_BLOCKED = "app_web_paywall_check_blocked"
    }
}
