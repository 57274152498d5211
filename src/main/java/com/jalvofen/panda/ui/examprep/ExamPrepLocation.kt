/*
 * Holds one exam-prep plan reference read from a Gson object. It reports whether the plan is still
 * generating or has failed, and flattens its set fields into an ordered string map.
 */
package com.jalvofen.panda.ui.examprep

import androidx.annotation.Keep
import com.google.gson.JsonObject

@Keep
data class ExamPrepLocation(val epId: String, val outlineId: String? = null, val packageId: String? = null, val status: String? = null, val examCode: String? = null, val examFamily: String? = null, val epType: String? = null, val title: String? = null) {
    /**
     * A null status counts as neither generating nor failed; any other value outside the four
     * terminal ones counts as generating.
     */
    val generating get() = status != null && status !in setOf("DONE", "READY", "SUCCESS", "FAIL")
    val failed get() = status == "FAIL"
    /**
     * Keeps declaration order and drops null entries, so title appears under planTitle only when
     * set.
     */
    fun parameters() = linkedMapOf("epId" to epId, "outlineId" to outlineId, "packageId" to packageId, "status" to status, "examCode" to examCode, "examFamily" to examFamily, "epType" to epType, "planTitle" to title).filterValues { it != null }.mapValues { it.value!! }

    companion object {
        fun from(json: JsonObject, title: String? = null): ExamPrepLocation? {
            // Returns null when epId is absent or blank; examFamily falls back to examFamilyId.
            val id = json.text("epId") ?: return null
            return ExamPrepLocation(id, json.text("outlineId"), json.text("packageId"), json.text("status"), json.text("examCode"), json.text("examFamily") ?: json.text("examFamilyId"), json.text("epType"), title)
        }
    }
}
