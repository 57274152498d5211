/*
 * Numbers the home pages; validity relies on SCAN and EXAM_PREP being the lowest and highest
 * values, and a null or out-of-range request opens HOME.
 */
package com.jalvofen.panda.ui.main.home

object NewHomeNavigation {
    const val SCAN = 0
    const val HISTORY = 1
    const val TUTOR = 2
    const val ME = 3
    const val HOME = 4
    const val WRITING = 5
    const val EXAM_PREP = 6

    fun initialPage(requestedPage: Int?): Int =
        requestedPage?.takeIf { isValidPage(it) } ?: HOME

    fun isValidPage(page: Int): Boolean = page in SCAN..EXAM_PREP
}
