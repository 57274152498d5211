/*
 * Sends one SolveFailed event through the UI event stream, suspending as emit does.
 */
package com.jalvofen.panda.ui.multiphoto

import com.jalvofen.panda.ui.multiphoto.MultiPhotoViewModel.UiEvent

internal suspend fun MultiPhotoViewModel.emitSolveFailed() {
    _uiEvent.emit(UiEvent.SolveFailed)
}
