/*
 * Per-user storage of recent-learning records keyed by uid, where read may return null.
 */
package com.jalvofen.panda.ui.main.home

interface RecentLearningCache {
    fun read(uid: String): List<RecentLearning>?
    fun write(uid: String, records: List<RecentLearning>)
    fun clear(uid: String)
}
