package com.jalvofen.panda.app.ad.cloudx.bid

/** 基于 Double 值降序排序，适用于 eCPM 等从高到低排序 */
internal class DescendingEntryComparator<T> : Comparator<Map.Entry<*, Double>> {
    /**
     * 比较两个map的值， 倒序排序
     */
    override fun compare(first: Map.Entry<*, Double>, second: Map.Entry<*, Double>): Int =
        compareValues(second.value, first.value)
}
