/*
 * Derives everything the wizard needs from its answers. flow builds the ordered screen list from
 * country, goal and the multi-model flag, while category and educationOptions read role and
 * subjects. planPrefill turns the answers into plan values only while pendingPlan is set.
 * OnboardingStore checks a stored step against flow(true) on read, so any new step must also
 * appear in flow to survive a restart.
 */
package com.jalvofen.panda.ui.welcome.onboarding

import androidx.annotation.Keep
import java.time.LocalDate

/**
 * The whole onboarding wizard as plain data: every screen's selection is kept in
 * this single model, which is persisted by [OnboardingStore].
 */
@Keep
data class OnboardingState(
    val step: OnboardingStep = OnboardingStep.WELCOME,
    val country: String = "",
    val language: String = "en",
    val role: Int? = null,
    val education: String? = null,
    val source: String? = null,
    val subjects: List<String> = emptyList(),
    val goal: String? = null,             // the goal step is skipped for US
    val examName: String = "",
    val examId: String? = null,
    val examCustom: Boolean = false,
    val examDate: String? = null,         // yyyy-MM-dd
    val examDateCustom: Boolean = false,
    val completed: Boolean = false,
    val pendingUpload: Boolean = false,
    // While set, planPrefill supplies plan values; OnboardingStore.consumePlan clears it.
    val pendingPlan: Boolean = false,
    // Uid of the account that claimed this state.
    val ownerUid: String? = null,
) {
    /**
     * role=1 is always "general"; otherwise the non-math subjects decide the category.
     */
    fun category(): String {
        // Role 1 decides before subjects are looked at, so a role-1 user whose only subject is
        // medicine_health is still general.
        if (role == 1) return "general"
        // Math is ignored, so [math, medicine_health] gives medicine, while a math-only list
        // leaves f empty and gives general.
        val f = subjects.filter { it != "math" }
        return when {
            f.isEmpty() -> "general"
            // all needs every remaining subject to match, so mixing business_economics with
            // medicine_health falls through to general.
            f.all { it == "business_economics" } -> "business"
            f.all { it == "medicine_health" } -> "medicine"
            else -> "general"
        }
    }

    /**
     * The four base levels come first, elementarySchool is added only for role 1, and others is
     * always last: six options for role 1, five otherwise.
     */
    fun educationOptions(): List<String> {
        val base = listOf("university", "communityCollege", "highSchool", "middleSchool")
        val extra = if (role == 1) listOf("elementarySchool") else emptyList()
        return base + extra + listOf("others")
    }

    /**
     * The ordered list of screens. US skips the goal question entirely; the exam steps
     * only appear for exam preparation outside the US.
     */
    fun flow(multiModelEnabled: Boolean): List<OnboardingStep> {
        val base = listOf(
            OnboardingStep.WELCOME,
            OnboardingStep.ROLE,
            OnboardingStep.EDUCATION,
            OnboardingStep.SOURCE,
            OnboardingStep.SUBJECTS,
        )
        val goalSteps = if (country == "US") emptyList() else listOf(OnboardingStep.GOAL)
        // Needs both the goal and a non-US country, so a stored exam_prep goal on a US state adds
        // no exam steps.
        val epRouting = goal == "exam_prep" && country != "US"
        val examPrep = if (epRouting) listOf(OnboardingStep.EXAM, OnboardingStep.DATE, OnboardingStep.EP_VALUE) else emptyList()
        val models = if (multiModelEnabled) listOf(OnboardingStep.MODELS) else emptyList()
        val standard = listOf(OnboardingStep.SOCIAL, OnboardingStep.SNAP) + models + OnboardingStep.TUTOR
        // EP_VALUE appears exactly once, after DATE when exam routing is on and after AIO
        // otherwise. A non-US exam_prep user with multi-model on gets 15 screens, ending SNAP,
        // MODELS, TUTOR, SUBJECT_VALUE, WRITING.
        val tail = if (epRouting) emptyList() else listOf(OnboardingStep.AIO, OnboardingStep.EP_VALUE)
        return base + goalSteps + examPrep + standard + tail + listOf(OnboardingStep.SUBJECT_VALUE, OnboardingStep.WRITING)
    }

    /**
     * Plan values derived from the answers while a plan is pending; an exam date that
     * is not after [today] is left out.
     */
    fun planPrefill(today: LocalDate = LocalDate.now()): Map<String, String> {
        // Without a pending plan nothing is prefilled, whatever the goal.
        if (!pendingPlan) return emptyMap()
        return when {
            goal == "daily_study" -> mapOf(
                "onboardingStudyGoal" to "daily_study",
                // daily_study uses a date one week from today.
                "onboardingExamDate" to today.plusDays(7).toString(),
            )
            // A blank exam name gives an empty map even when a date is stored. The date test
            // compares yyyy-MM-dd text with today's ISO string, so a date equal to today is
            // dropped.
            goal == "exam_prep" && examName.isNotBlank() -> buildMap {
                put("onboardingExamName", examName)
                examId?.let { put("onboardingCourseId", it) }
                // Only a date after today is passed on.
                examDate?.takeIf { it > today.toString() }
                    ?.let { put("onboardingExamDate", it) }
            }
            else -> emptyMap()
        }
    }

    /**
     * A stored MODELS step continues at TUTOR when multi-model is disabled.
     */
    fun restoreStep(multiModelEnabled: Boolean): OnboardingState =
        if (step == OnboardingStep.MODELS && !multiModelEnabled) copy(step = OnboardingStep.TUTOR) else this
}
