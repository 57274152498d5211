/*
 * Suspending wrapper that fetches the problem for the fragment's question id from its view model;
 * the result may be null.
 */
package com.jalvofen.panda.ui.detail.v9

import com.jalvofen.panda.data.model.entity.SolvedProblem

/** 题目数据加载器，负责从 ViewModel 加载题目信息 */
private class ProblemLoader(
    private val fragment: AnswerAttemptFragmentV9
) {
    suspend fun run(): SolvedProblem? {
        return fragment.mViewModel.getProblem(fragment.questionId)
    }
}
