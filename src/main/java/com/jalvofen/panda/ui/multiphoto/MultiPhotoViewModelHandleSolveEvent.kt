/*
 * Turns a solve failure into one UI event: server errors pick the OCR-fail dialog, and all others
 * pick the network-error dialog.
 */
package com.jalvofen.panda.ui.multiphoto

import com.jalvofen.panda.ui.multiphoto.MultiPhotoViewModel.UiEvent

internal suspend fun MultiPhotoViewModel.emitSolveErrorEvent(isServerError: Boolean) {
    _uiEvent.emit(if (isServerError) UiEvent.ShowOcrFailDialog else UiEvent.ShowNetworkErrorDialog)
}
