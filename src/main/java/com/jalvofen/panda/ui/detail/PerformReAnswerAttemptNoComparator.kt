/*
 * Orders answer page data by ascending attemptNo, comparing the same way as
 * InitViewAttemptNoComparator.
 */
package com.jalvofen.panda.ui.detail

internal class PerformReAnswerAttemptNoComparator : java.util.Comparator<AnswerFragmentData> {
    override fun compare(o1: AnswerFragmentData, o2: AnswerFragmentData): Int {
        return compareValues(o1.attemptNo, o2.attemptNo)
    }
}
