package com.jalvofen.libbaseimpl.ext

import androidx.lifecycle.viewModelScope
import com.jalvofen.libbase.network.AppException
import com.jalvofen.libbase.network.BaseResponse
import com.jalvofen.libbase.viewmodel.BaseViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Runs [block] in the view model's scope. A successful response hands its data to [success]; a
 * response with a failing code, or a thrown error, becomes an [AppException] for [error]. With
 * [isShowDialog] the screen shows [loadingMessage] until the request ends.
 */
fun <T> BaseViewModel.request(
    block: suspend () -> BaseResponse<T>,
    success: (T) -> Unit,
    error: (AppException) -> Unit = {},
    isShowDialog: Boolean = false,
    loadingMessage: String = ""
): Job = launchRequest(block, isShowDialog, loadingMessage, error) { response ->
    if (response.isSucces) {
        success(response.responseData)
    } else {
        error(AppException(response.responseCode, response.responseMsg))
    }
}

/**
 * Like [request], but hands every response to [success] as it is, whatever its code; only a
 * thrown error reaches [error].
 */
fun <T> BaseViewModel.requestNoCheck(
    block: suspend () -> T,
    success: (T) -> Unit,
    error: (AppException) -> Unit = {},
    isShowDialog: Boolean = false,
    loadingMessage: String = ""
): Job = launchRequest(block, isShowDialog, loadingMessage, error, success)

private fun <R> BaseViewModel.launchRequest(
    block: suspend () -> R,
    isShowDialog: Boolean,
    loadingMessage: String,
    error: (AppException) -> Unit,
    handle: (R) -> Unit
): Job = viewModelScope.launch {
    if (isShowDialog) loadingChange.showDialog.value = loadingMessage
    val result = try {
        Result.success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        Result.failure(e)
    } finally {
        if (isShowDialog) loadingChange.dismissDialog.value = false
    }
    result.fold(handle) { error(AppException(-1, it.message, it)) }
}
