/*
 * Feeds a ViewPager2 one AnswerAttemptFragmentV9 per entry of the caller's attempt list, which the
 * adapter changes in place and returns through getAllData. Page ids are answerId hash codes.
 * containsItem and getFragmentAt use the same ids to match pages to the fragments already held.
 * appendAttempt adds an attempt at the end, while appendAttemptForModel slots it into a given
 * model order.
 */
package com.jalvofen.panda.ui.detail.v9

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class AnswersPagerAdapterV9(
    private val activity: FragmentActivity,
    private val questionId: String,
    private val attemptList: MutableList<AnswerFragmentDataV9>
) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = attemptList.size

    override fun createFragment(position: Int): Fragment {
        val data = attemptList[position]
        // Whether a page counts as last is fixed when its fragment is created.
        val isLastPage = position == attemptList.lastIndex
        return AnswerAttemptFragmentV9.newInstance(
            questionId,
            data.answerId,
            data.answerDisplayModel,
            data.attemptNo,
            isLastPage
        )
    }

    /**
     * Stable ids let FragmentStateAdapter keep each attempt's fragment across inserts.
     * containsItem must compute the same value.
     */
    override fun getItemId(position: Int): Long = attemptList[position].answerId.hashCode().toLong()

    override fun containsItem(itemId: Long): Boolean {
        return attemptList.any { it.answerId.hashCode().toLong() == itemId }
    }

    fun getAllData(): List<AnswerFragmentDataV9> = attemptList

    fun preloadFragments() {
        for (position in attemptList.indices) {
            getFragmentAt(position)
        }
    }

    fun updateAnswerAtPosition(position: Int, newData: AnswerFragmentDataV9) {
        if (position in attemptList.indices) {
            attemptList[position] = newData
            notifyItemChanged(position)
        }
    }

    fun appendAttempt(attemptData: AnswerFragmentDataV9) {
        attemptList.add(attemptData)
        notifyItemInserted(attemptList.lastIndex)
    }

    fun appendAttemptForModel(newData: AnswerFragmentDataV9, modelOrder: List<String>): Int {
        // Returns -1 without changing the list if the model is null or not in modelOrder.
        val model = newData.answerDisplayModel ?: return -1
        val currentIndex = modelOrder.indexOf(model)
        if (currentIndex == -1) return -1

        // Insert before the first attempt whose model comes later in the given order.
        val insertPosition = attemptList.indices.indexOfFirst { index ->
            val existingModel = attemptList[index].answerDisplayModel
            // An attempt with no model, or with a model missing from modelOrder (index -1), never
            // counts as later.
            if (existingModel == null) return@indexOfFirst false
            val existingIndex = modelOrder.indexOf(existingModel)
            existingIndex > currentIndex
        }.let { foundIndex ->
            if (foundIndex == -1) attemptList.size else foundIndex
        }

        // Example: with order [A,B,C], pages A,A,C and a new B, the first later model is C at
        // index 2, so B goes to 2. With no later model it goes to the end.
        attemptList.add(insertPosition, newData)
        notifyItemInserted(insertPosition)
        preloadFragments()
        return insertPosition
    }

    fun getFragmentAt(position: Int): AnswerAttemptFragmentV9? {
        if (position !in attemptList.indices) return null
        // FragmentStateAdapter tags its fragments with "f" plus the item id, so this finds only
        // fragments already added.
        val tag = "f${getItemId(position)}"
        val fragment = activity.supportFragmentManager.findFragmentByTag(tag)
        return fragment as? AnswerAttemptFragmentV9
    }
}
