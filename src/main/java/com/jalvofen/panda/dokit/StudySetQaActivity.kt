/*
 * Provides a debug screen whose buttons arm, disarm and read the counters of the shared
 * StudySetQaFaults state. Every arm request first passes requireDebugUid, which checks the build
 * type, the network environment and the signed-in uid. Every action reports through logLine, which
 * appends to an in-memory log and redraws the status text, so the screen shows the current armed
 * mode above the action history.
 */
package com.jalvofen.panda.dokit

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.jalvofen.libbase.ext.view.applySystemBarsInsets
import com.jalvofen.libbase.ext.view.clickNoRepeat
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.util.AppConstantInfo
import com.jalvofen.panda.app.util.BuildType
import com.jalvofen.panda.app.util.NetEnvironment
import com.jalvofen.panda.databinding.ActivityStudySetQaBinding
import com.jalvofen.panda.ui.appweb.AppWebSessions
import com.jalvofen.panda.ui.studyset.StudySetQaFaults

/**
 * R2 client-fault armer. Arms one [StudySetQaFaults.Mode] for the next create request:
 * "rejected locally", "response lost" or "cancel after send".
 *
 * Arming is refused unless this is a debug build on the local test environment with a
 * signed-in account.
 */
class StudySetQaActivity : AppCompatActivity() {

    private lateinit var binding: ActivityStudySetQaBinding
    /**
     * Held only by this activity instance and not saved, so the history is lost when the activity
     * is recreated, while the armed mode itself lives in StudySetQaFaults.
     */
    private val logText = StringBuilder()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStudySetQaBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.layoutRoot.applySystemBarsInsets()
        title = "Study Set QA faults (SOL-736)"

        binding.btnArmRejected.clickNoRepeat { armFault(StudySetQaFaults.Mode.REJECTED_LOCALLY) }
        binding.btnArmLost.clickNoRepeat { armFault(StudySetQaFaults.Mode.RESPONSE_LOST) }
        binding.btnArmCancel.clickNoRepeat { armFault(StudySetQaFaults.Mode.CANCEL_AFTER_SEND) }
        // Disarming is not gated, so a fault can be cleared whatever the build, environment or
        // sign-in state.
        binding.btnDisarm.clickNoRepeat {
            StudySetQaFaults.disarm()
            logLine("R2 disarmed")
        }
        // Reads the shared counters without the gate and only logs them; nothing is reset here.
        binding.btnReadCounts.clickNoRepeat {
            logLine(
                "R2 counts: armed=${StudySetQaFaults.armedMode()} " +
                    "attempts=${StudySetQaFaults.attempts()} " +
                    "reachedServer=${StudySetQaFaults.reachedServer()}",
            )
        }
        // Draws the header once before any log line exists.
        refreshStatus()
    }

    override fun onResume() {
        super.onResume()
        // Sign-in and the armed mode live outside this activity and may change while it is paused,
        // so they are re-read on return.
        refreshStatus()
    }

    private fun armFault(mode: StudySetQaFaults.Mode) {
        // The refusal reason has already been logged by requireDebugUid, so this returns silently.
        val uid = requireDebugUid() ?: return
        // Arming can still be declined here; that case logs only a bare refusal without a reason.
        val armed = StudySetQaFaults.arm(mode, uid)
        logLine(if (armed) "R2 armed $mode for the next create request" else "R2 arm refused")
    }

    /** Returns the signed-in uid when arming is allowed; otherwise logs why and returns null. */
    private fun requireDebugUid(): String? {
        val uid = AppWebSessions.currentUid()
        val netEnvironment = AppConstantInfo.netEnvironment
        // All three conditions must hold; for example a debug build on LOCAL with no uid is
        // refused and logs signedIn=false.
        val allowed = AppConstantInfo.buildType == BuildType.DEBUG &&
            netEnvironment == NetEnvironment.LOCAL &&
            !uid.isNullOrBlank()
        if (!allowed) {
            logLine(
                "refused: requires debug build + test environment + signed-in account " +
                    "(build=${AppConstantInfo.buildType} env=$netEnvironment " +
                    "signedIn=${!uid.isNullOrBlank()})",
            )
            return null
        }
        return uid
    }

    private fun logLine(line: String) {
        LogUtils.debugInfo("StudySetQa", line)
        // The log only grows for the life of the activity, and each line triggers a full redraw.
        logText.append(line).append('\n')
        refreshStatus()
    }

    private fun refreshStatus() {
        binding.tvStatus.text = buildString {
            append("build=").append(AppConstantInfo.buildType)
            append(" env=").append(AppConstantInfo.netEnvironment)
            append(" signedIn=").append(!AppWebSessions.currentUid().isNullOrBlank())
            append('\n')
            append("R2 armed: ").append(StudySetQaFaults.armedMode())
            append('\n').append('\n')
            append(logText)
        }
    }
}
