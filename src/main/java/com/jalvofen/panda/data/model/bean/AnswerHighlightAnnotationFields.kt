/*
 * Optional highlight and visual-annotation values for an answer, with a check for whether any of
 * them is set.
 */
package com.jalvofen.panda.data.model.bean

data class AnswerHighlightAnnotationFields(
    val hasHighlightAnnotation: Boolean? = null,
    val visualAnnotationsStatus: String? = null,
    val visualAnnotationsJson: String? = null,
    val answerJsonWithReferences: String? = null
) {
    fun hasData(): Boolean {
        // A false flag still counts as data, but blank strings do not.
        return hasHighlightAnnotation != null ||
            !visualAnnotationsStatus.isNullOrBlank() ||
            !visualAnnotationsJson.isNullOrBlank() ||
            !answerJsonWithReferences.isNullOrBlank()
    }
}
