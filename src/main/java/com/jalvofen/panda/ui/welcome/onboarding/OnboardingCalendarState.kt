/*
 * Immutable date-picker state whose earliest choosable day is the day after today; moveMonth and
 * select return a copy, or the same instance when the target falls before that day, and days lays
 * out the displayed month as a grid.
 */
package com.jalvofen.panda.ui.welcome.onboarding

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth

internal data class OnboardingCalendarState(
    val today: LocalDate,
    val selectedDate: LocalDate,
    val displayedMonth: YearMonth
) {
    val minimumDate: LocalDate
        get() = today.plusDays(1)

    val canMoveBack: Boolean
        get() = displayedMonth > YearMonth.from(minimumDate)

    fun moveMonth(offset: Long): OnboardingCalendarState {
        val targetMonth = displayedMonth.plusMonths(offset)
        // Comparing months rather than dates keeps the month that holds tomorrow reachable.
        return if (targetMonth < YearMonth.from(minimumDate)) this else copy(displayedMonth = targetMonth)
    }

    fun select(date: LocalDate): OnboardingCalendarState {
        return if (date < minimumDate) this else copy(selectedDate = date)
    }

    // Six-week grid of 42 cells; cells outside the displayed month are null.
    fun days(firstWeekday: DayOfWeek): List<LocalDate?> {
        val firstOfMonth = displayedMonth.atDay(1)
        // Counts the blank cells before day 1: a month starting on Wednesday with Monday as the
        // first weekday gives (3 - 1 + 7) % 7 = 2.
        val leadingSpaces = (firstOfMonth.dayOfWeek.value - firstWeekday.value + 7) % 7
        return List(leadingSpaces + 35) { index ->
            val day = index - leadingSpaces + 1
            if (day in 1..displayedMonth.lengthOfMonth()) displayedMonth.atDay(day) else null
        }.let { days ->
            List(42) { index -> days.getOrNull(index) }
        }
    }

    companion object {
        fun create(
            initialDate: LocalDate?,
            today: LocalDate = LocalDate.now()
        ): OnboardingCalendarState {
            // A null initial date, or one before tomorrow, falls back to tomorrow.
            val selectedDate = maxOf(initialDate ?: today.plusDays(1), today.plusDays(1))
            return OnboardingCalendarState(
                today = today,
                selectedDate = selectedDate,
                displayedMonth = YearMonth.from(selectedDate)
            )
        }
    }
}
