/*
 * Loads the problem for the fragment's question and picks a solve language: a non-empty value
 * stored on this answer attempt wins, and an empty or missing one falls back to the language
 * derived from the problem. It then switches to the main dispatcher so AskHistoryNavigator can
 * open the follow-up page.
 */
package com.jalvofen.panda.ui.detail.v9

import androidx.fragment.app.FragmentActivity

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.App
import com.jalvofen.panda.data.AppDatabase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 跳转追问历史页面入口：获取 solveLanguage 后委托导航器 */
internal class AskHistoryClickHandler(
    private val fragment: AnswerAttemptFragmentV9,
    private val activity: FragmentActivity
) {
    /**
     * 加载题目信息并跳转到追问历史页面
     *
     * 解题语言获取优先级：
     * 1. answer_attempt 表中保存的非空 solve_language
     * 2. 否则由 getSolveLanguage 根据题目语言（problem.language）决定
     */
    suspend fun run() {
        try {
            val problem = fragment.mViewModel.getProblem(fragment.questionId)
            // Stops when the fragment is no longer active after the suspending load, so nothing
            // further is queried or launched.
            if (!fragment.isActive()) return

            // 优先读取该 attempt 保存的 solve_language
            val solveLanguage = AppDatabase.getDatabase().answerAttemptDao()
                .getByAnswerId(fragment.answerId)?.solveLanguage
                ?.ifEmpty { null }
                ?: App.solveVMV3.getSolveLanguage(problem?.language)
            // Starting an activity belongs on Main, and the navigator checks isActive again there.
            withContext(Dispatchers.Main) {
                AskHistoryNavigator(fragment, problem, solveLanguage, activity).run()
            }
        } catch (e: Exception) {
            // Any failure while loading or navigating is only logged, and the user stays on this
            // page.
            LogUtils.debugInfo(fragment.logTag, "跳转追问页面失败: ${e.message}")
        }
    }
}
