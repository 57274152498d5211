/*
 * Runs one paywall membership check for a command and acts on the outcome. A member resumes the
 * paywalled action. Open access starts the tutor paywall when the command has a source, or the VIP
 * paywall otherwise. A bound-account or retry outcome shows a dialog and fails the command.
 * Results are ignored once the document generation changes or the fragment leaves the foreground.
 * The finally block resets the paywall state only while this coroutine is still the recorded
 * paywallJob.
 */
package com.jalvofen.panda.ui.appweb

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.R
import com.jalvofen.panda.viewmodel.AppWebViewModel
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Job

internal suspend fun AppWebFragment.runCheckPaywall(
    localMember: Boolean,
    generation: Long,
    command: AppWebViewModel.Command.CheckPaywall,
) {
    var keepProtected = false
    try {
        if (localMember) showLoadingDialog()
        val result = viewModel.checkPaywallMembership(localMember)
        // A stale result returns early, and the loading dialog is left for finally to dismiss.
        if (!isCurrentDocument(generation) || !isForeground()) return
        dismissLoadingDialog()
        when (result.access) {
            AppWebPaywallAccess.MEMBER -> resumeConfirmedPaywall(command, result)
            AppWebPaywallAccess.OPEN -> {
                // A paywall screen now takes over, so finally skips onPaywallClosed.
                keepProtected = true
                if (command.source != null) {
                    startTutorPaywall(command)
                } else {
                    openVipPaywall()
                }
            }
            AppWebPaywallAccess.BOUND_TO_OTHER_ACCOUNT -> {
                showMembershipDialog(
                    R.string.subscription_bound_to_other_account,
                    result.boundAccountEmailMasked,
                )
                failPaywall(command, "BOUND_TO_OTHER_ACCOUNT")
            }
            AppWebPaywallAccess.RETRY -> {
                showMembershipDialog(R.string.please_try_again_later)
                failPaywall(command, "MEMBERSHIP_CHECK_UNAVAILABLE")
            }
        }
    } catch (cause: CancellationException) {
        // Cancellation is rethrown so it is not reported as a failed check.
        throw cause
    } catch (cause: Exception) {
        LogUtils.warnInfo("AppWebFragment", "paywall check failed: ${cause.javaClass.simpleName}")
        dismissLoadingDialog()
        if (isCurrentDocument(generation) && isForeground()) {
            failPaywall(command, "MEMBERSHIP_CHECK_UNAVAILABLE")
            showMembershipDialog(R.string.please_try_again_later)
        }
    } finally {
        if (paywallJob === coroutineContext[Job]) {
            paywallJob = null
            pendingPaywall = null
            dismissLoadingDialog()
            if (!keepProtected) {
                viewModel.onPaywallClosed()
            }
        }
    }
}
