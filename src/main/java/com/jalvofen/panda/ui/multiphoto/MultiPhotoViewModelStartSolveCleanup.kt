/*
 * Hands teardown of a solve view model to that view model's own cleanup call.
 */
package com.jalvofen.panda.ui.multiphoto

import com.jalvofen.panda.ui.detail.v9.AppResolveDetailViewModelV3

internal fun MultiPhotoViewModel.cleanupSolveViewModel(solveViewModel: AppResolveDetailViewModelV3) {
    solveViewModel.cleanup()
}
