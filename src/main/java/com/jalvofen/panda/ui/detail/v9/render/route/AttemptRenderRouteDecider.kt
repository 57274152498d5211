/*
 * Picks the compat web render path for a saved attempt from its questionRenderProtocol. Only
 * "compat_v1" can return true; a null problem, "legacy_v4" or any other value returns false.
 */
package com.jalvofen.panda.ui.detail.v9.render.route

import com.jalvofen.panda.app.service.SolvedProblemStatus
import com.jalvofen.panda.data.model.entity.SolvedProblem

object AttemptRenderRouteDecider {
    /**
     * For the history path, compat_v1 also needs status to equal SUCCESS.value.
     */
    fun shouldUseCompatWeb(problem: SolvedProblem?): Boolean {
        if (problem == null) return false

        // 历史数据按数据协议判定，不看当前实验开关。
        return when (problem.questionRenderProtocol) {
            "legacy_v4" -> false
            "compat_v1" -> problem.status == SolvedProblemStatus.SUCCESS.value
            else -> false
        }
    }

    fun shouldUseCompatWebForStreaming(
        isCompatExperiment: Boolean,
        problem: SolvedProblem?
    ): Boolean {
        // The streaming path ignores status but needs the experiment flag to be on.
        if (!isCompatExperiment || problem == null) return false
        return when (problem.questionRenderProtocol) {
            "legacy_v4" -> false
            "compat_v1" -> true
            else -> false
        }
    }
}
