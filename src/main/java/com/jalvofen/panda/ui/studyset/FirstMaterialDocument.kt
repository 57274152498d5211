/*
 * Builds a StudySetPdfDocument from the repository file of the current input's first material.
 */
package com.jalvofen.panda.ui.studyset

internal suspend fun StudySetCreationViewModel.firstMaterialDocument(): StudySetPdfDocument =
    StudySetPdfDocument(repository.file(currentInput().materials.first()))
