/*
 * Backs a screen for picking solved questions from local history: load streams entries from the
 * repository, keeps one entry per question id, passes those ids to the selection and rebuilds
 * month-grouped rows into state. Every public action first checks that the session user still
 * matches the uid captured at construction, and does nothing otherwise.
 */
package com.jalvofen.panda.ui.main.history

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.model.entity.SolvedProblemWithMessageSummary
import com.jalvofen.panda.data.repository.local.SolveyRepository
import com.jalvofen.panda.ui.appweb.AppWebSessions
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

class HistorySelectionViewModel : BaseViewModel() {

    sealed class Row {
        data class Month(val title: String) : Row()
        data class Question(
            val item: SolvedProblemWithMessageSummary,
            val selected: Boolean
        ) : Row()
    }

    data class State(
        val rows: List<Row> = emptyList(),
        val count: Int = 0,
        val allSelected: Boolean = false,
        val loading: Boolean = true,
        val failed: Boolean = false
    )

    /**
     * Captured once, so if the current user later changes, validSession turns false and every
     * action stops.
     */
    val uid = AppWebSessions.currentUid().orEmpty()
    private val repository = SolveyRepository(
        AppDatabase.getDatabase().solvedProblemDao()
    )
    internal val selection = SolutionHistorySelection()
    internal var history: List<SolvedProblemWithMessageSummary> = emptyList()
    val state = MutableLiveData(State())
    private var loading: Job? = null

    fun load() {
        // Skips while a collection is still running, so repeated calls don't stack collectors on
        // the same flow.
        if (loading?.isActive == true || !validSession()) {
            return
        }
        state.value = state.value?.copy(loading = true, failed = false)
        loading = viewModelScope.launch {
            repository.observeSelectionHistory()
                .catch { throwable ->
                    if (validSession()) {
                        // A failure after the user switched leaves state untouched, and only the
                        // exception class name is logged.
                        state.value = State(loading = false, failed = true)
                    }
                    LogUtils.debugInfo(
                        "HistorySelection",
                        "读取本地历史失败：${throwable.javaClass.simpleName}"
                    )
                }
                .collect { entries ->
                    if (!validSession()) {
                        return@collect
                    }
                    // HashSet.add returns false for repeats, so the first entry per question id
                    // wins and blank ids are dropped: ids a, a, b and a blank one keep two
                    // entries.
                    val seenQuestionIds = HashSet<String>()
                    history = entries.filter { item ->
                        item.problem.questionId.isNotBlank() &&
                            seenQuestionIds.add(item.problem.questionId)
                    }
                    // The selection is refreshed before rows are built, so each row's selected
                    // flag reflects the new id list.
                    selection.update(history.map { item -> item.problem.questionId })
                    buildRows()
                }
        }
    }

    fun toggle(id: String): Boolean {
        if (!validSession()) {
            return false
        }
        val toggled = selection.toggle(id)
        buildRows()
        return toggled
    }

    fun toggleAll(): Boolean {
        if (!validSession()) {
            return false
        }
        // The event is logged before the toggle, so is_selected records the state toggleAll is
        // about to produce.
        FirebaseLogger.logEvent(
            "click_history_select_all",
            mapOf("is_selected" to !selection.allSelected)
        )
        val toggled = selection.toggleAll()
        buildRows()
        return toggled
    }

    fun confirm(): List<String> =
        if (validSession()) selection.orderedSelection().also {
            // Logs only for a non-empty selection, though an empty list is still returned.
            if (it.isNotEmpty()) {
                FirebaseLogger.logEvent(
                    "click_history_create_study_set",
                    mapOf("selected_count" to it.size)
                )
            }
        } else {
            emptyList()
        }

    fun validSession(): Boolean = AppWebSessions.isCurrentUser(uid)

    fun buildRows() {
        val format = SimpleDateFormat("MMM yyyy", Locale.getDefault())
        // groupBy keeps months in the order they first appear in history, so two entries in one
        // month and one in another give five rows: header, two questions, header, question. A null
        // timestamp falls into the epoch's month.
        val rows = history.groupBy { item ->
            format.format(Date(item.problem.timestamp ?: 0L))
        }.flatMap { (month, items) ->
            listOf<Row>(Row.Month(month)) + items.map { item ->
                Row.Question(
                    item = item,
                    selected = selection.selectedIds.contains(item.problem.questionId)
                )
            }
        }
        // Replaces state wholesale, so loading and failed both end up false.
        state.value = State(
            rows = rows,
            count = selection.selectedIds.size,
            allSelected = selection.allSelected,
            loading = false
        )
    }
}
