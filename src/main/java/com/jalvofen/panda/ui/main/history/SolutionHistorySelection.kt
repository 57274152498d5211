package com.jalvofen.panda.ui.main.history

/**
 * The solved questions picked on the history selection page: at most [LIMIT], kept in the order
 * the history lists them.
 */
class SolutionHistorySelection {

    private var ids: List<String> = emptyList()

    val selectedIds = LinkedHashSet<String>()

    /** True when every question that may be picked (the first [LIMIT]) is picked. */
    val allSelected: Boolean
        get() = ids.isNotEmpty() && selectedIds.size >= minOf(ids.size, LIMIT)

    /** Takes the current history; picks of questions no longer in it are dropped. */
    fun update(ids: List<String>) {
        this.ids = ids
        selectedIds.retainAll(ids.toSet())
    }

    /** Picks or unpicks [id]. Returns true when the pick was refused because [LIMIT] is reached. */
    fun toggle(id: String): Boolean {
        if (selectedIds.remove(id)) return false
        if (id !in ids) return false
        if (selectedIds.size >= LIMIT) return true
        selectedIds.add(id)
        return false
    }

    /** Unpicks all when all are picked, else picks the first [LIMIT]. Returns true when some were left out. */
    fun toggleAll(): Boolean {
        if (allSelected) {
            selectedIds.clear()
            return false
        }
        selectedIds.clear()
        selectedIds.addAll(ids.take(LIMIT))
        return ids.size > LIMIT
    }

    /** The picked ids in history order. */
    fun orderedSelection(): List<String> = ids.filter { it in selectedIds }

    companion object {
        const val LIMIT = 20
    }
}
