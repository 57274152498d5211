/*
 * Checks the pure rules of OnboardingState and OnboardingCalendarState on fixed inputs. Dates are
 * passed in rather than read from a clock, so every expected list, map and date is exact. Nothing
 * here touches Android, so the class runs without the Robolectric runner.
 */
package com.jalvofen.panda.ui.welcome.onboarding

import com.jalvofen.panda.ui.welcome.onboarding.OnboardingStep.*
import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth

class OnboardingStateTest {

    @Test
    fun flowDependsOnCountryGoalAndModels() {
        val us = OnboardingState(country = "US", goal = "exam_prep")
        // US: no goal question and no exam steps even with a stored exam goal
        assertEquals(listOf(WELCOME, ROLE, EDUCATION, SOURCE, SUBJECTS, SOCIAL, SNAP, TUTOR, AIO, EP_VALUE, SUBJECT_VALUE, WRITING), us.flow(false))
        // DE with exam_prep and models on: GOAL, EXAM and DATE follow SUBJECTS, EP_VALUE moves
        // ahead of SOCIAL, and MODELS comes after SNAP.
        val prep = OnboardingState(country = "DE", goal = "exam_prep")
        assertEquals(listOf(WELCOME, ROLE, EDUCATION, SOURCE, SUBJECTS, GOAL, EXAM, DATE, EP_VALUE, SOCIAL, SNAP, MODELS, TUTOR, SUBJECT_VALUE, WRITING), prep.flow(true))
        // a stored MODELS step resumes at TUTOR when multi-model is off
        assertEquals(TUTOR, prep.copy(step = MODELS).restoreStep(false).step)
        assertEquals(MODELS, prep.copy(step = MODELS).restoreStep(true).step)
    }

    @Test
    fun categoryAndEducationFollowRoleAndSubjects() {
        // One medical subject next to math gives medicine, but next to business_economics the
        // result is general.
        assertEquals("medicine", OnboardingState(subjects = listOf("math", "medicine_health")).category())
        assertEquals("general", OnboardingState(subjects = listOf("business_economics", "medicine_health")).category())
        // With role 1, even a single business subject gives general.
        assertEquals("general", OnboardingState(role = 1, subjects = listOf("business_economics")).category())
        // Role 1 has six education options, and the list for role 0 ends with others.
        assertEquals(6, OnboardingState(role = 1).educationOptions().size)
        assertEquals("others", OnboardingState(role = 0).educationOptions().last())
    }

    @Test
    fun planPrefillOnlyWhilePendingAndForFutureDates() {
        val today = LocalDate.of(2026, 3, 10)
        val exam = OnboardingState(goal = "exam_prep", examName = "SAT", examId = "c1", examDate = "2026-03-10", pendingPlan = true)
        // An exam date equal to today is left out of the prefill, leaving only the name and the
        // course id.
        assertEquals(mapOf("onboardingExamName" to "SAT", "onboardingCourseId" to "c1"), exam.planPrefill(today))
        assertEquals("2026-04-01", exam.copy(examDate = "2026-04-01").planPrefill(today)["onboardingExamDate"])
        // Without pendingPlan, or with a blank exam name, nothing is prefilled.
        assertEquals(emptyMap<String, String>(), exam.copy(pendingPlan = false).planPrefill(today))
        assertEquals(emptyMap<String, String>(), exam.copy(examName = " ").planPrefill(today))
        // Daily study gets a date one week ahead: 10 March becomes 17 March.
        assertEquals("2026-03-17", OnboardingState(goal = "daily_study", pendingPlan = true).planPrefill(today)["onboardingExamDate"])
    }

    @Test
    fun calendarRefusesTodayAndEarlierMonths() {
        val today = LocalDate.of(2026, 1, 31)
        // a past initial date falls back to tomorrow, in the next month
        val state = OnboardingCalendarState.create(LocalDate.of(2025, 5, 1), today)
        // A past initial date is replaced by tomorrow, so 31 January gives 1 February.
        assertEquals(LocalDate.of(2026, 2, 1), state.selectedDate)
        // Selecting today, or moving back to January, returns the state unchanged.
        assertEquals(state, state.select(today))
        assertEquals(state, state.moveMonth(-1))
        // Two months on from February is April.
        assertEquals(YearMonth.of(2026, 4), state.moveMonth(2).displayedMonth)
        // February 2026 starts on a Sunday: six leading blanks in a Monday-first grid
        val days = state.days(DayOfWeek.MONDAY)
        // The grid is six weeks of seven days, 42 cells.
        assertEquals(42, days.size)
        // With Monday-first columns, Sunday is index 6, so indexes 0 to 5 are null blanks.
        assertEquals(LocalDate.of(2026, 2, 1), days[6])
        assertEquals(null, days[5])
    }
}
