/*
 * Turns onboarding page Show and Click actions, and exam, goal and social-proof interactions, into
 * named events with parameter maps that go to the sink. page is the main entry: a Show first
 * resets per-page state, then the step picks either a fixed event or a root name suffixed with the
 * action. The goal and social-proof methods rely on that reset state to drop repeats, so
 * page("Show", ...) must come before them on each visit.
 */
package com.jalvofen.panda.ui.welcome.onboarding

import com.jalvofen.panda.analytics.FirebaseLogger
import java.util.UUID

/**
 * Onboarding analytics: per-page event naming and param mapping over an
 * injectable event sink (defaults to FirebaseLogger).
 */
internal class OnboardingAnalytics(
    private val sink: (event: String, params: Map<String, Any>) -> Unit = FirebaseLogger::logEvent,
) {

    /** Last goal sent with `onboarding_goal_select`, used to drop repeats. */
    private var lastGoal: String? = null

    /**
     * Set by the first socialProofVisible call after a social Show and cleared on each such Show;
     * it gates the single view event.
     */
    private var socialProofViewed = false
    /**
     * Limits socialProofScrolled to one swipe event per social Show.
     */
    private var socialProofSwiped = false
    /**
     * Card indices already logged since the last social Show; a repeat index is skipped because
     * add returns false.
     */
    private val viewedSocialCards = mutableSetOf<Int>()

    /** Writing experiment page-view id — regenerated on each Show of the
     * writing page. */
    private var pageViewId: String = ""

    /**
     * The action is compared to "Show" exactly, so any other string takes the Click names in the
     * welcome and tutor branches. The generic path appends the string verbatim to the root name.
     */
    fun page(action: String, current: OnboardingState) {
        // New writing page-view id on each Show so Click + Show pair up.
        if (action == "Show") {
            if (current.step == OnboardingStep.WRITING) {
                pageViewId = UUID.randomUUID().toString()
            }
            if (current.step == OnboardingStep.GOAL) {
                // Clearing lastGoal lets the same goal be logged again on a new visit to the goal
                // page.
                lastGoal = null
            }
            if (current.step == OnboardingStep.SOCIAL) {
                socialProofViewed = false
                socialProofSwiped = false
                viewedSocialCards.clear()
            }
        }
        // Static-name events, no params — fire on both Show and Click.
        if (current.step == OnboardingStep.WELCOME) {
            sink(
                if (action == "Show") "Onboarding_Welcome_Viewed" else "Onboarding_GetStarted_Clicked",
                emptyMap()
            )
            return
        }
        // role page, Click only, fires with the role enum label.
        if (current.step == OnboardingStep.ROLE && action == "Click") {
            // Only Click is handled here, so a role Show falls through and logs
            // Onboarding_Role_Page_Show with the generic params. A role outside 0..3, or a null
            // role, sends an empty label.
            val roleEnum: String = when (current.role) {
                0 -> "Full_time_student"
                1 -> "Parent"
                2 -> "Educator"
                3 -> "Part_time_learner"
                else -> ""
            }
            sink("Onboarding_Role_Select", mapOf("role" to roleEnum))
            return
        }
        // Tutor page uses its own event names with a fixed scene.
        if (current.step == OnboardingStep.TUTOR) {
            sink(
                if (action == "Show") "tutor_onboarding_view" else "tutor_onboarding_continue_click",
                mapOf("scene" to "global_pre_app")
            )
            return
        }
        // event root derived from the enum, not the screen name.
        val root = when (current.step) {
            OnboardingStep.WELCOME -> "Onboarding_Welcome_Page"
            OnboardingStep.ROLE -> "Onboarding_Role_Page"
            OnboardingStep.EDUCATION -> "EducationLevel_Page"
            OnboardingStep.SOURCE -> "Onboarding_Source"
            OnboardingStep.SUBJECTS -> "Onboarding_Subject"
            OnboardingStep.GOAL -> "Onboarding_Study_Goal"
            OnboardingStep.EXAM -> "Onboarding_Exam_Select"
            OnboardingStep.DATE -> "Onboarding_Exam_Date"
            OnboardingStep.EP_VALUE -> "Onboarding_ExamPrep_Value_Intro"
            OnboardingStep.SOCIAL -> "Onboarding_Social_Proof"
            OnboardingStep.SNAP -> "Onboarding_Snap_Page"
            OnboardingStep.MODELS -> "Multi_Model_Page"
            OnboardingStep.AIO -> "Onboarding_AIO_Page"
            OnboardingStep.TUTOR -> "Onboarding_AITutor"
            OnboardingStep.SUBJECT_VALUE -> "Onboarding_Value"
            OnboardingStep.WRITING -> "Onboarding_Writing"
        }
        // For example, step SOURCE with action "Click" logs Onboarding_Source_Click with the
        // params built below.
        sink(root + "_" + action, buildEventParams(action, current))
        // The education events fire after the page event, so the sink receives them in that order.
        if (current.step == OnboardingStep.EDUCATION && action == "Click") {
            logEducationSelected(current)
        }
    }

    /** Grade-select and elementary-school events after an education Click. */
    private fun logEducationSelected(current: OnboardingState) {
        // Grade-select is logged only for role 1; an education value missing from the map sends an
        // empty level name.
        if (current.role == 1) {
            val knownLevels = mapOf(
                "university" to "University",
                "communityCollege" to "Community_College",
                "highSchool" to "High_School",
                "middleSchool" to "Middle_School",
                "elementarySchool" to "Elementary_School",
                "others" to "Others",
            )
            val levelName = knownLevels[current.education] ?: ""
            sink("Onboarding_Grade_Select", mapOf("education_level" to levelName))
        }
        // This check does not depend on role, so role 1 choosing elementarySchool produces both
        // events.
        if (current.education == "elementarySchool") {
            sink("Fennevan_EducationLevel_ElementarySchool", emptyMap())
        }
    }

    /** Builds the per-event param dict from the current state. */
    private fun buildEventParams(action: String, current: OnboardingState): Map<String, Any> {
        // Every generic event carries these params: a null role becomes -1, a null goal becomes an
        // empty string, and subjects are joined with commas and no spaces.
        val params = mutableMapOf<String, Any>(
            "role" to (current.role ?: -1),
            "goal" to (current.goal ?: ""),
            "subject" to current.subjects.joinToString(","),
            "category" to current.category(),
            "entrance" to "onboarding",
        )
        when (current.step) {
            OnboardingStep.EDUCATION -> {
                // Level is added only on Click and only when an education is set.
                if (action == "Click") current.education?.let { params["Level"] = it }
            }
            OnboardingStep.SOURCE -> {
                if (action == "Click") {
                    val selected = current.source
                    if (selected != null) {
                        val order = listOf(
                            "news_article_blog", "friends_family", "google_search",
                            "app_store", "youtube", "instagram", "tiktok", "others",
                        )
                        params["source"] = selected
                        // indexOf returns the position in the list above, so "app_store" gives 3
                        // and a value not in the list gives -1.
                        params["index"] = order.indexOf(selected)
                    }
                }
            }
            OnboardingStep.SUBJECTS -> if (action == "Click") params["entry"] = "new_user"
            // For these two pages, the joined subject list is replaced by the category value.
            OnboardingStep.SUBJECT_VALUE, OnboardingStep.SOCIAL -> params["subject"] = current.category()
            OnboardingStep.WRITING -> {
                params["page_id"] = "writing_value"
                // This stays empty until the first writing Show sets it; that Show and the Clicks
                // after it share the id until the next Show.
                params["page_view_id"] = pageViewId
                params["experiment_id"] = "TEST_MobileWriting"
                params["variant"] = "T2"
                if (action == "Click") params["action"] = "continue"
            }
            else -> {}
        }
        return params
    }

    /**
     * Logs the days left until the chosen exam date, together with the caller's source label.
     */
    fun dateSelected(daysLeft: Long, source: String) =
        sink("exam_prep_exam_date_select", mapOf("days_left" to daysLeft, "source" to source))

    // Exam search: query length and result count.
    fun examSearch(queryLength: Int, resultCount: Int) =
        sink("exam_prep_exam_search", mapOf("query_length" to queryLength, "result_count" to resultCount))

    /**
     * With the defaults, this logs an empty exam_id and an is_custom of 0; custom is sent as 1 or
     * 0, not as a boolean.
     */
    fun examSelected(source: String, examId: String = "", custom: Boolean = false) =
        sink("exam_prep_exam_select", mapOf("source" to source, "exam_id" to examId, "is_custom" to if (custom) 1 else 0))

    /** Fires `onboarding_goal_select` unless the goal equals the last one sent. */
    fun goalSelected(goal: String) {
        // Only an exact repeat of the previous goal is dropped, so A, A, B, A logs A, B, A.
        if (lastGoal == goal) return
        lastGoal = goal
        sink("onboarding_goal_select", mapOf("study_goal" to goal))
    }

    /** Social-proof carousel view (once per social page Show) plus one
     *  card-view event per card index seen. */
    fun socialProofVisible(current: OnboardingState, authors: List<String>, index: Int) {
        // An index out of range, which includes any index when the list is empty, returns before
        // any event or state change.
        if (index !in authors.indices) return
        // Any goal other than exam_prep, including null, is reported as daily_study.
        val goalLabel = if (current.goal == "exam_prep") "exam_prep" else "daily_study"
        if (!socialProofViewed) {
            socialProofViewed = true
            sink(
                "onboarding_social_proof_view",
                mapOf("goal" to goalLabel, "card_count" to authors.size),
            )
        }
        if (viewedSocialCards.add(index)) {
            sink(
                "onboarding_social_proof_card_view",
                mapOf(
                    "goal" to goalLabel,
                    "card_count" to authors.size,
                    "card_index" to index,
                    "card_name" to authors[index],
                ),
            )
        }
    }

    /** Social-proof carousel swiped; fires once per social page Show. */
    fun socialProofScrolled() {
        // Only the first swipe after a social Show is logged.
        if (socialProofSwiped) return
        socialProofSwiped = true
        sink("Onboarding_Social_Proof_Swiped", emptyMap())
    }
}
