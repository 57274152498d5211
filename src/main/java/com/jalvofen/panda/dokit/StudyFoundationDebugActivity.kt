/*
 * A debug screen runs four study checks from buttons: a login gate, a Firebase ID token fetch, one
 * flashcards deck-list request, and a packaged H5 page with a webkit-style message bridge. Each
 * result goes through appendLog, which logs it, keeps it in logLines and appends it to the status
 * text. refreshStatus rebuilds that text from user and subscription state and then adds logLines
 * back, so earlier results stay visible after a resume. The bridge demo keeps at most one
 * PackagedH5Page in page, and disposes it before a rebuild and in onDestroy.
 */
package com.jalvofen.panda.dokit

import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.jalvofen.libbase.ext.view.applySystemBarsInsets
import com.jalvofen.libbase.ext.view.clickNoRepeat
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.auth.FirebaseIdTokenProvider
import com.jalvofen.panda.app.auth.IdTokenResult
import com.jalvofen.panda.app.gate.StudyAccessGate
import com.jalvofen.panda.app.network.flashcards.getFlashcardsApiService
import com.jalvofen.panda.app.util.AppUrlConfig
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.app.web.LocalH5Assets
import com.jalvofen.panda.app.web.PackagedH5Page
import com.jalvofen.panda.app.web.WebkitBridgeScripts
import com.jalvofen.panda.databinding.ActivityStudyFoundationDebugBinding
import com.jalvofen.panda.ui.appweb.AppWebSessions
import com.jalvofen.panda.user.manager.UserManager
import kotlinx.coroutines.launch

/**
 * Study foundation 调试页：
 *
 *  - [StudyAccessGate] —— 登录门禁，结果写入日志
 *  - [FirebaseIdTokenProvider] —— 取 Firebase ID token（只打印长度）
 *  - FlashcardsApiService —— 请求一次 `v8/decks/list`，只显示 code 与 data/pagination 摘要
 *  - [PackagedH5Page] + [BridgeDemoHandler] —— 加载打包 H5，演示 webkit 桥双向消息
 */
class StudyFoundationDebugActivity : AppCompatActivity() {

    private lateinit var binding: ActivityStudyFoundationDebugBinding
    /**
     * Holds the page built by the latest successful loadBridgeDemo call; null before the first
     * load and after onDestroy.
     */
    private var page: PackagedH5Page? = null
    /**
     * Each entry starts with a newline, so it can be joined straight after the status header. It
     * is never cleared while the activity lives.
     */
    private val logLines = StringBuilder()

    /**
     * Built once with this activity; both outcomes only add a log line, and btnGate triggers it.
     */
    private val accessGate = StudyAccessGate(
        activity = this,
        entryKey = "debug_foundation",
        onDenied = { reason -> appendLog("gate denied: $reason") },
        onGranted = { appendLog("gate granted ✓") },
    )

    /**
     * The second callback argument is ignored; the responses returned by handle are sent back to
     * the page in loadBridgeDemo.
     */
    private val bridgeHandler = BridgeDemoHandler { type, _ ->
        // 收到 H5 消息时给一个 toast 作视觉确认
        ToastUtils.showShort("H5 action: $type")
    }

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStudyFoundationDebugBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.layoutRoot.applySystemBarsInsets()
        title = "Study foundation (SOL-536)"

        // This rewrites the whole status text, and lines added by appendLog are written again after
        // it each time the activity resumes, for example after returning from the gate.
        refreshStatus()

        binding.btnGate.clickNoRepeat { accessGate.launch() }
        binding.btnIdToken.clickNoRepeat { fetchIdToken() }
        binding.btnDeckList.clickNoRepeat { fetchDeckList() }
        binding.btnLoadBridgeDemo.clickNoRepeat { loadBridgeDemo() }
    }

    override fun onDestroy() {
        page?.dispose()
        page = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        refreshStatus()
    }

    private fun refreshStatus() {
        val info = UserManager.getUserInfo()
        val sb = StringBuilder()
        sb.append("realLoggedIn=").append(UserManager.isRealLoggedIn())
            .append(" anonymous=").append(UserManager.isAnonymous())
            .append("\nuid=").append(info?.userId.orEmpty().take(8)).append("…")
            .append("\nisPlusUser=").append(CacheUtil.isPlusUser())
            .append(" (qonversion=").append(CacheUtil.isQonversionPlusUser())
            .append(", backend=").append(CacheUtil.isBackendPlusUser()).append(")")
            .append("\nflashcards=").append(AppUrlConfig.FLASHCARDS_API_URL)
        // Adding logLines after the header keeps results added by appendLog visible once the text
        // is rebuilt.
        binding.tvStatus.text = sb.append(logLines).toString()
    }

    /** 取 Firebase ID token，只打印长度。 */
    private fun fetchIdToken() {
        // Runs in lifecycleScope, so the coroutine is cancelled when the activity is destroyed.
        // Only the token length is logged, never the token itself.
        lifecycleScope.launch {
            when (val r = FirebaseIdTokenProvider.getIdTokenForLoggedInUser()) {
                is IdTokenResult.Success -> appendLog("idToken ✓ length=${r.token.length}")
                is IdTokenResult.Failure -> appendLog("idToken ✗ ${r.reason}: ${r.message}")
            }
        }
    }

    /**
     * 请求一次 flashcards `v8/decks/list`，显示 code、deck 数量与页码；失败时显示异常类名与消息。
     */
    private fun fetchDeckList() {
        lifecycleScope.launch {
            val line = try {
                // Fixed arguments, page 2 and limit 5. A null data, decks or pagination shows as
                // "null" in the line rather than failing.
                val resp = getFlashcardsApiService().getDeckList(page = 2, limit = 5)
                "v8/decks/list code=${resp.code} decks=${resp.data?.decks?.size} page=${resp.pagination?.page}"
            } catch (e: Exception) {
                "v8/decks/list ✗ ${e.javaClass.simpleName}: ${e.message}"
            }
            appendLog(line)
        }
    }

    /** 加载打包 H5 并挂上 webkit 桥演示。 */
    private fun loadBridgeDemo() {
        val uid = AppWebSessions.currentUid()
        // With no uid the method returns before any teardown, so an existing page stays loaded.
        if (uid == null) {
            appendLog("请先登录")
            return
        }
        // 先拆掉旧页面，再按当前 uid 重建
        page?.dispose()
        binding.webBridgeDemo.removeAllViews()

        val url = LocalH5Assets.url("bridge/bridge_demo.html")
        val newPage = PackagedH5Page(
            context = this,
            uid = uid,
            owner = this,
            current = { AppWebSessions.isCurrentUser(uid) },
            trustedPage = { loaded -> loaded == url || loaded?.startsWith("$url?") == true },
            allowedAsset = LocalH5Assets::isBridgeDemoAsset,
            scene = "debug",
            onLoaded = { appendLog("正式容器已加载") },
            onError = { appendLog("正式容器加载失败") },
            onInvalid = { appendLog("会话已失效") },
            onDocumentInvalidated = {},
        )
        // Stored before initialize so that onDestroy disposes it even if onReady has not yet run.
        page = newPage
        // -1 is MATCH_PARENT for both width and height.
        binding.webBridgeDemo.addView(newPage.view, ViewGroup.LayoutParams(-1, -1))
        // The listener name must match the object the bootstrap script calls. That script defines
        // window.webkit.messageHandlers.BridgeDemo.postMessage, which JSON-stringifies its
        // argument and forwards it to BridgeDemoTransport. Replies go back through resolverCall
        // under the name "BridgeDemo".
        newPage.initialize(
            listeners = mapOf(
                "BridgeDemoTransport" to { body: String? ->
                    val msg = WebkitBridgeScripts.parseMessage(body.orEmpty())
                    // A body that parseMessage cannot turn into a message is dropped without a log
                    // line.
                    if (msg != null) {
                        // 把处理结果逐条回传给 H5
                        bridgeHandler.handle(msg).forEach { resp ->
                            newPage.engine?.evaluateJavascript(
                                WebkitBridgeScripts.resolverCall("BridgeDemo", resp),
                                null,
                            )
                        }
                    }
                },
            ),
            onReady = {
                newPage.load(
                    url = url,
                    bootstrap = "window.webkit=window.webkit||{};" +
                        "window.webkit.messageHandlers=window.webkit.messageHandlers||{};" +
                        "window.webkit.messageHandlers.BridgeDemo={" +
                        "postMessage:function(m){BridgeDemoTransport.postMessage(JSON.stringify(m));}};",
                )
            },
        )
    }

    /**
     * Writes to both logLines and the TextView, so the view shows the new line without calling
     * refreshStatus.
     */
    private fun appendLog(line: String) {
        LogUtils.debugInfo("StudyFoundationDebug", line)
        logLines.append("\n$line")
        binding.tvStatus.append("\n$line")
    }
}
