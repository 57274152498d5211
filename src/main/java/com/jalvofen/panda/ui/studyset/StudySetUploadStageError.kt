/*
 * Wraps an upload failure, using the stage name as its message.
 */
package com.jalvofen.panda.ui.studyset

internal class StudySetUploadStageError(
    val stage: String,
    cause: Exception,
) : Exception(stage, cause)
