/*
 * Describes one exam-prep destination as an entry name plus string parameters, flattened into a
 * Bundle for navigation.
 */
package com.jalvofen.panda.ui.examprep

import android.os.Bundle

data class ExamPrepRoute(
    val entry: String,
    val parameters: Map<String, String> = emptyMap(),
) {
    fun bundle(): Bundle = Bundle().apply {
        putString("entry", entry)
        // Parameters are written after the entry, so a parameter keyed "entry" replaces it.
        parameters.forEach { (key, value) -> putString(key, value) }
    }

    companion object {
        fun create(): ExamPrepRoute = ExamPrepRoute("create")

        fun list(): ExamPrepRoute = ExamPrepRoute("list")

        fun plan(location: ExamPrepLocation): ExamPrepRoute =
            ExamPrepRoute("plan", location.parameters())
    }
}
