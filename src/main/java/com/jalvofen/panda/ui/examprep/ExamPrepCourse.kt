/*
 * Models one exam-prep package read from catalog JSON. parse accepts an array or a single object,
 * skips entries that are not objects or lack a packageId, and keeps the first entry for each
 * packageId. family and subject are worked out again from examCode and title on every access.
 * route() picks the navigation target and prefers the epInfo location when it is present.
 */
package com.jalvofen.panda.ui.examprep

import com.google.gson.JsonElement

data class ExamPrepCourse(
    val packageId: String,
    val title: String,
    val examCode: String,
    val location: ExamPrepLocation?,
    val videos: Int?,
    val questions: Int?,
) {
    val family: String
        get() = when {
            examCode.startsWith("AP", ignoreCase = true) -> "AP"
            examCode.equals("SAT", true) || examCode.equals("ACT", true) -> "ADMISSIONS"
            else -> "OTHER"
        }
    val subject: String
        get() {
            val source = "$examCode $title".replace('_', ' ').replace('-', ' ')
            // Rules are tried in list order and the first match wins. For example,
            // "AP_Art_History" becomes "AP Art History", which hits "art.history" → "arts" before
            // the later "history" rule can match. Text that matches no rule gives "all".
            return subjectRules.firstOrNull { it.first.containsMatchIn(source) }?.second ?: "all"
        }

    /**
     * Copies title, examCode and packageId into the location for a plan route; without a location,
     * a "course" route carries those three values instead.
     */
    fun route(): ExamPrepRoute = location
        ?.copy(title = title, examCode = examCode, packageId = packageId)
        ?.let(ExamPrepRoute::plan)
        ?: ExamPrepRoute("course", mapOf("packageId" to packageId, "examCode" to examCode, "planTitle" to title))

    companion object {
        private val subjectRules = listOf(
            "art.history" to "arts", "european.history|african.american" to "social",
            "business|economics" to "business", "calculus|statistics|mathematik" to "math",
            "biology|chemistry" to "science", "chinese" to "language", "government|politics" to "social",
            "computer.science|cybersecurity" to "engineering", "english" to "language",
            "environmental" to "science", "french|german" to "language",
            "human.geography|history" to "social", "art|drawing|music" to "arts",
            "physics" to "science", "psychology" to "social",
            "language|literature|latin|spanish|italian|japanese" to "language",
        ).map { (pattern, category) -> Regex(pattern, RegexOption.IGNORE_CASE) to category }

        fun parse(data: JsonElement): List<ExamPrepCourse> =
            (if (data.isJsonArray) data.asJsonArray.toList() else listOf(data)).mapNotNull { item ->
                val obj = item.takeIf(JsonElement::isJsonObject)?.asJsonObject ?: return@mapNotNull null
                val packageId = obj.text("packageId") ?: return@mapNotNull null
                val summary = obj["contentSummary"]?.takeIf(JsonElement::isJsonObject)?.asJsonObject
                ExamPrepCourse(packageId,
                    obj.text("displayName").orEmpty(),
                    obj.text("examCode").orEmpty(),
                    obj["epInfo"]?.takeIf(JsonElement::isJsonObject)?.asJsonObject?.let(ExamPrepLocation::from),
                    summary?.text("videoLessonCount")?.toIntOrNull(),
                    summary?.text("practiceQuestionCount")?.toIntOrNull())
            }.distinctBy(ExamPrepCourse::packageId)
    }
}
