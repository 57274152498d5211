/*
 * Immutable data for one option: id, texts, icon resource, and a pro flag that defaults to false.
 */
package com.jalvofen.panda.ui.dialog

data class ReAnswerModelItem(
    val id: String,
    val title: String,
    val description: String,
    val iconResId: Int,
    val isShowProFeature: Boolean = false
)
