/*
 * Shared constants: an activity name and three review-dialog type codes, 0–2.
 */
@file:JvmName("MainViewModelKt")

package com.jalvofen.panda.ui.main

const val DETAIL_ACTIVITY = "DetailActivity"

const val TYPE_GOOD_REVIEW_DIALOG_THREE_SOLVED = 0
const val TYPE_GOOD_REVIEW_DIALOG_7_DAY = 1
const val TYPE_GOOD_REVIEW_DIALOG_30_DAY = 2
