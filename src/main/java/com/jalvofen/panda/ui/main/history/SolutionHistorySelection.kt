package com.jalvofen.panda.ui.main.history

/**
 * The solved questions picked as exam material, at most [LIMIT]; kept in the order of the
 * history list. toggle and toggleAll return true when the limit kept a question out.
 */
internal class SolutionHistorySelection {
    private var available: List<String> = emptyList()
    val selectedIds = linkedSetOf<String>()
    val allSelected: Boolean get() = selectedIds.isNotEmpty() && selectedIds.size == minOf(available.size, LIMIT)

    /** The ids now listed; picks no longer listed are dropped. */
    fun update(ids: List<String>) {
        available = ids.distinct()
        selectedIds.retainAll(available.toSet())
    }

    fun toggle(id: String): Boolean {
        if (!selectedIds.remove(id)) {
            if (selectedIds.size >= LIMIT) return true
            selectedIds += id
        }
        return false
    }

    fun toggleAll(): Boolean {
        if (allSelected) {
            selectedIds.clear()
            return false
        }
        selectedIds.clear()
        selectedIds += available.take(LIMIT)
        return available.size > LIMIT
    }

    fun orderedSelection(): List<String> = available.filter { it in selectedIds }

    companion object {
        const val LIMIT = 20
    }
}
