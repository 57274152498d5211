/*
 * Keeps an OnboardingCalendarState in LiveData and mirrors its selection and displayed month into
 * SavedStateHandle so they survive process recreation; each action runs the state's own method on
 * the current value and passes the result through publish.
 */
package com.jalvofen.panda.ui.welcome.onboarding

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import java.time.LocalDate
import java.time.YearMonth

internal class OnboardingCalendarViewModel(
    private val savedState: SavedStateHandle
) : ViewModel() {
    private val mutableState = MutableLiveData(restoreState())
    val state: LiveData<OnboardingCalendarState> = mutableState

    private fun restoreState(): OnboardingCalendarState {
        // A saved selection takes priority over the initial date passed in, and unparseable text
        // is treated as absent.
        val selectedDate = savedState.get<String>(KEY_SELECTED_DATE)
            ?: savedState.get<String>(KEY_INITIAL_DATE)
        val initialDate = selectedDate?.let { date ->
            runCatching { LocalDate.parse(date) }.getOrNull()
        }
        val initialState = OnboardingCalendarState.create(initialDate)
        val restoredMonth = savedState.get<String>(KEY_DISPLAYED_MONTH)?.let { month ->
            runCatching { YearMonth.parse(month) }.getOrNull()
        }
        // A stored month earlier than tomorrow's month is dropped, which is the same rule
        // moveMonth enforces.
        return if (restoredMonth == null || restoredMonth < YearMonth.from(initialState.minimumDate)) {
            initialState
        } else {
            initialState.copy(displayedMonth = restoredMonth)
        }
    }

    private fun publish(state: OnboardingCalendarState) {
        // Saved state is written before observers are notified of the new value.
        savedState[KEY_SELECTED_DATE] = state.selectedDate.toString()
        savedState[KEY_DISPLAYED_MONTH] = state.displayedMonth.toString()
        mutableState.value = state
    }

    fun moveMonth(offset: Long) {
        // The LiveData is seeded in its initializer, so its value is non-null here.
        publish(requireNotNull(mutableState.value).moveMonth(offset))
    }

    fun select(date: LocalDate) {
        publish(requireNotNull(mutableState.value).select(date))
    }

    private companion object {
        const val KEY_INITIAL_DATE = "initialDate"
        const val KEY_SELECTED_DATE = "selectedDate"
        const val KEY_DISPLAYED_MONTH = "displayedMonth"
    }
}
