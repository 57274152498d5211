/*
 * Builds a qonversionId:groupId string and reports that a sync is needed whenever the cached
 * string differs from it, including when the cached string is null.
 */
package com.jalvofen.panda.viewmodel

/** Cache value for a `qonversionId:groupId` pair. */
object ExperimentSyncCache {
    fun value(qonversionId: String, groupId: String): String = "$qonversionId:$groupId"

    fun needsSync(cached: String?, qonversionId: String, groupId: String): Boolean =
        cached != value(qonversionId, groupId)
}
