/*
 * A single step or answer entry, where type defaults to "step" and sequence takes any value or
 * null.
 */
package com.jalvofen.panda.data.model.bean

data class StepOrAnswer(
    val content: String,
    val stepTitle: String,
    val sequence: Any? = null,
    val type: String = "step"
)
