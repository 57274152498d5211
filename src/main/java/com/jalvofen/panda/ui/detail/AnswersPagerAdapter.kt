package com.jalvofen.panda.ui.detail

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class AnswersPagerAdapter(
    val activity: FragmentActivity,
    val questionId: String, // Keep this to pass to fragments
    val attemptList: MutableList<AnswerFragmentData> // Main dataset
) : FragmentStateAdapter(activity) {

    // Helper to append a new attempt dynamically
    fun appendAttempt(attemptData: AnswerFragmentData) {
        attemptList.add(attemptData)
        notifyItemInserted(attemptList.lastIndex)
    }

    // Inserts the new attempt before the first item whose model comes later in
    // modelOrder (or at the end). Returns the insert position, or -1 if the new
    // attempt has no model or its model is not in modelOrder.
    fun appendAttemptForModel(
        newData: AnswerFragmentData,
        modelOrder: List<String>
    ): Int {
        val newModel = newData.answerDisplayModel ?: return -1
        val newModelIndex = modelOrder.indexOf(newModel)
        if (newModelIndex == -1) return -1

        var insertIndex = attemptList.size

        for (i in attemptList.indices) {
            val currentModel = attemptList[i].answerDisplayModel ?: continue
            val currentModelIndex = modelOrder.indexOf(currentModel)
            // The test is strictly greater, so a new attempt goes after existing ones with the
            // same model. A model missing from modelOrder gives -1 and never wins. For order [A,
            // B, C] and list [A, C], a new B is inserted at 1.
            if (currentModelIndex > newModelIndex) {
                insertIndex = i
                break
            }
        }

        attemptList.add(insertIndex, newData)
        notifyItemInserted(insertIndex)
        return insertIndex
    }

    override fun getItemCount(): Int = attemptList.size

    /**
     * This must derive ids exactly as getItemId does, or FragmentStateAdapter treats live pages as
     * removed. Two answerIds with equal hashCode share one id.
     */
    override fun containsItem(itemId: Long): Boolean {
        return attemptList.any { it.answerId.hashCode().toLong() == itemId }
    }

    override fun createFragment(position: Int): Fragment {
        // Get data for the current position
        val attemptNo = attemptList[position].attemptNo
        val answerId = attemptList[position].answerId
        val displayModel = attemptList[position].answerDisplayModel
        // Check if it's the last item in the current list
        val isLast = position == attemptList.lastIndex

        // Create new fragment instance
        return AnswerAttemptFragment.newInstance(
            questionId,
            attemptNo,
            isLast,
            answerId,
            displayModel
        )
    }

    override fun getItemId(position: Int): Long {
        val basement =  attemptList[position].answerId.hashCode()
        return basement.toLong()
    }

    /**
     * 获取此解题的所有数据
     */
    fun getAllData(): List<AnswerFragmentData> {
        // This returns the live list, so edits made through it skip the notify calls that keep the
        // pager in step.
        return attemptList
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateAllData(newData: List<AnswerFragmentData>) {
        attemptList.clear()
        attemptList.addAll(newData)
        notifyDataSetChanged() // 全局刷新
    }

    fun getFragmentAt(position: Int): AnswerAttemptFragment? {
        if (position < 0 || position >= attemptList.size) return null

        // 使用 FragmentStateAdapter 的 Tag
        val tag = "f" + getItemId(position)
        val fm = activity.supportFragmentManager

        // 返回找到的 Fragment，如果它是预期的类型
        return fm.findFragmentByTag(tag) as? AnswerAttemptFragment
    }

    fun updateAnswerAtPosition(position: Int, newData: AnswerFragmentData) {
        if (position < 0 || position >= attemptList.size) return

        // 1. 更新数据列表中的原始数据
        attemptList[position] = newData

        // 2. 通知 RecyclerView 内容已更改。
        notifyItemChanged(position)
    }
}
