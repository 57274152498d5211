/*
 * Holds one question string paired with its list of answers.
 */
package com.jalvofen.panda.ui.view

data class FaqData(
    val question: String,
    val answers: List<FaqAnswer>
)
