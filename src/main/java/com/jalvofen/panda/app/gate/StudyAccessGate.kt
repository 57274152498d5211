/*
 * Gates a study entry behind login, a matching Firebase session and optionally a subscription,
 * then calls onGranted or onDenied. Each trigger becomes an event that StudyAccessFlow resolves
 * against a fresh snapshot of login and plus status. Triggers are launch, a returning login or
 * paywall screen, or a finished entitlement refresh. execute then performs the returned action,
 * which may open another screen and so produce the next event. The flow's stage and refresh flag
 * survive recreation through the saved-state registry under a per-entry key.
 */
package com.jalvofen.panda.app.gate

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withStarted
import androidx.savedstate.SavedStateRegistryOwner
import com.google.firebase.auth.FirebaseAuth
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.auth.AuthManager
import com.jalvofen.panda.app.auth.FirebaseIdTokenProvider
import com.jalvofen.panda.app.manager.RemotePurchaseInfoManager
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.ui.login.LoginActivity
import com.jalvofen.panda.ui.vip.VipBuyMoreAIActivity
import com.jalvofen.panda.user.manager.UserManager
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 学习入口统一门禁，串联 登录/重置会话 → 付费（刷新权益） → 放行。
 */
class StudyAccessGate private constructor(
    resultCaller: ActivityResultCaller,
    private val owner: LifecycleOwner,
    savedStateOwner: SavedStateRegistryOwner,
    private val contextProvider: () -> Context,
    private val entryKey: String,
    requireSubscription: Boolean,
    private val onDenied: (DenyReason) -> Unit,
    private val onGranted: () -> Unit
) {
    /**
     * Activity form: the activity serves as result caller, lifecycle owner, saved-state owner and
     * context.
     */
    constructor(
        activity: ComponentActivity,
        entryKey: String,
        requireSubscription: Boolean = true,
        onDenied: (DenyReason) -> Unit = {},
        onGranted: () -> Unit
    ) : this(
        resultCaller = activity,
        owner = activity,
        savedStateOwner = activity,
        contextProvider = { activity },
        entryKey = entryKey,
        requireSubscription = requireSubscription,
        onDenied = onDenied,
        onGranted = onGranted
    )

    /**
     * Fragment form: the context is read through requireContext only when a screen is launched,
     * not when the gate is built.
     */
    constructor(
        owner: Fragment,
        key: String,
        requiresSubscription: Boolean = true,
        onRejected: (DenyReason) -> Unit = {},
        onAllowed: () -> Unit
    ) : this(
        resultCaller = owner,
        owner = owner,
        savedStateOwner = owner,
        contextProvider = { owner.requireContext() },
        entryKey = key,
        requireSubscription = requiresSubscription,
        onDenied = onRejected,
        onGranted = onAllowed
    )

    private val flow = StudyAccessFlow(requireSubscription)
    /**
     * For entryKey "reading" this is "study_access_gate_reading"; the registry rejects a second
     * provider under one key, so two gates with the same entryKey cannot share an owner.
     */
    private val stateKey = "study_access_gate_$entryKey"

    /**
     * Registered during construction, so the gate must be built before its owner reaches STARTED
     * or AndroidX throws. The result itself is ignored, and the next snapshot shows whether login
     * worked.
     */
    private val loginLauncher = resultCaller.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        onLoginResult()
    }

    /**
     * The paywall result is also ignored; the flow relies on CacheUtil.isPlusUser in the next
     * snapshot.
     */
    private val paywallLauncher = resultCaller.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        onPaywallResult()
    }

    init {
        val savedStateRegistry = savedStateOwner.savedStateRegistry
        // Saves only the stage name and the refresh flag.
        savedStateRegistry.registerSavedStateProvider(stateKey) {
            bundleOf(
                KEY_STAGE to flow.stage.name,
                KEY_ENTITLEMENT_REFRESHED to flow.entitlementRefreshed
            )
        }

        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                // Runs after the registry has restored its state, so the flow resumes at its saved
                // stage after recreation.
                restoreState(savedStateRegistry.consumeRestoredStateForKey(stateKey))
            }

            override fun onDestroy(owner: LifecycleOwner) {
                savedStateRegistry.unregisterSavedStateProvider(stateKey)
            }
        })
    }

    /**
     * Hands Start to the flow together with the current state.
     */
    fun launch() {
        handleEvent(StudyAccessFlow.Event.Start)
    }

    private fun onLoginResult() {
        handleEvent(StudyAccessFlow.Event.LoginReturned)
    }

    private fun onPaywallResult() {
        handleEvent(StudyAccessFlow.Event.PaywallReturned)
    }

    /**
     * The snapshot is taken when the event arrives, so the flow judges the latest login and plus
     * status.
     */
    private fun handleEvent(event: StudyAccessFlow.Event) {
        execute(flow.onEvent(event, buildSnapshot()))
    }

    private fun launchLogin() {
        loginLauncher.launch(Intent(contextProvider(), LoginActivity::class.java))
    }

    private fun openPaywall() {
        VipBuyMoreAIActivity.start(
            paywallLauncher,
            contextProvider(),
            "$PAYWALL_FROM_PREFIX$entryKey"
        )
    }

    /**
     * Maps each action to one side effect; None leaves the flow waiting for a later event.
     */
    private fun execute(action: StudyAccessAction) {
        LogUtils.debugInfo(TAG, "entry=$entryKey stage=${flow.stage} action=$action")
        when (action) {
            StudyAccessAction.OpenLogin -> launchLogin()
            StudyAccessAction.ResetSessionThenLogin -> resetSessionThenLogin()
            StudyAccessAction.RefreshEntitlement -> refreshEntitlement()
            StudyAccessAction.OpenPaywall -> openPaywall()
            StudyAccessAction.Grant -> onGranted()
            is StudyAccessAction.Deny -> onDenied(action.reason)
            StudyAccessAction.None -> Unit
        }
    }

    private fun refreshEntitlement() {
        owner.lifecycleScope.launch {
            // Waits up to 8 seconds: a finished refresh yields true, while a timeout yields null
            // and so false.
            val refreshed = withTimeoutOrNull(REFRESH_TIMEOUT_MS) {
                RemotePurchaseInfoManager.refreshPurchaseInfo("study_gate_$entryKey")
                true
            } ?: false
            // Delivers the outcome only once the owner is at least STARTED, so no screen or grant
            // callback fires while it is in the background.
            owner.lifecycle.withStarted {
                handleEvent(StudyAccessFlow.Event.EntitlementRefreshed(refreshed))
            }
        }
    }

    private fun resetSessionThenLogin() {
        // The cached token is dropped and the local user signed out before an anonymous Firebase
        // sign-in starts, and only then does login open.
        LogUtils.warnInfo(TAG, "entry=$entryKey firebase session missing for logged-in user, sign out and re-login")
        FirebaseIdTokenProvider.clear()
        UserManager.handleSignOut()
        AuthManager().signInAnonymously()
        launchLogin()
    }

    private fun restoreState(state: Bundle?) {
        if (state == null) return
        // A missing or unknown stage name aborts the restore and leaves the flow in its initial
        // state; a missing refresh flag reads as false.
        val stage = state.getString(KEY_STAGE)
            ?.let { savedStage ->
                StudyAccessFlow.Stage.values().find { it.name == savedStage }
            } ?: return
        flow.restore(stage, state.getBoolean(KEY_ENTITLEMENT_REFRESHED))
        LogUtils.debugInfo(TAG, "entry=$entryKey restored stage=${flow.stage}")
    }

    private fun buildSnapshot(): StudyAccessFlow.Snapshot {
        val userId = UserManager.getUserInfo()?.userId.orEmpty()
        val firebaseUserId = FirebaseAuth.getInstance().currentUser?.uid
        // The second flag is true only when a Firebase user exists and its uid equals the app
        // user's id.
        return StudyAccessFlow.Snapshot(
            UserManager.isRealLoggedIn(),
            firebaseUserId != null && firebaseUserId == userId,
            CacheUtil.isPlusUser()
        )
    }

    companion object {
        private const val TAG = "StudyAccessGate"
        /**
         * Prefix for the paywall's source tag: entryKey "reading" gives "study_reading".
         */
        const val PAYWALL_FROM_PREFIX = "study_"
        private const val REFRESH_TIMEOUT_MS = 8_000L
        private const val KEY_STAGE = "stage"
        private const val KEY_ENTITLEMENT_REFRESHED = "entitlementRefreshed"
    }
}
