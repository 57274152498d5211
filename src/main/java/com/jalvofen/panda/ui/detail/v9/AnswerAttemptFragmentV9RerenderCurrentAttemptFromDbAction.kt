/*
 * Re-renders the given attempt and resyncs the annotation entry while active; a null attempt does
 * nothing.
 */
package com.jalvofen.panda.ui.detail.v9

import com.jalvofen.panda.data.model.entity.AnswerAttemptEntity

internal suspend fun AnswerAttemptFragmentV9.rerenderCurrentAttemptFromDbAction(attempt: AnswerAttemptEntity?) {
    if (!isActive()) return
    attempt?.let {
        renderAttempt(it)
        syncAnnotationEntry()
    }
}
