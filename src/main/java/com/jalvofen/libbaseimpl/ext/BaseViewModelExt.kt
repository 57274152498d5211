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
 * response with a failing code, or a thrown error, becomes an [AppException] for [error].
 */
fun <T> BaseViewModel.request(
    block: suspend () -> BaseResponse<T>,
    success: (T) -> Unit,
    error: (AppException) -> Unit = {}
): Job = launchRequest(block, error) { response ->
    if (response.isSucces) {
        success(response.responseData)
    } else {
        error(AppException(response.responseCode, response.responseMsg))
    }
}

/** [request] whose errors are dropped; lets [success] follow as a trailing lambda. */
fun <T> BaseViewModel.request(block: suspend () -> BaseResponse<T>, success: (T) -> Unit): Job =
    request(block, success, {})

/**
 * Like [request], but hands every response to [success] as it is, whatever its code; only a
 * thrown error reaches [error].
 */
fun <T> BaseViewModel.requestNoCheck(
    block: suspend () -> T,
    success: (T) -> Unit,
    error: (AppException) -> Unit = {}
): Job = launchRequest(block, error, success)

private fun <R> BaseViewModel.launchRequest(
    block: suspend () -> R,
    error: (AppException) -> Unit,
    handle: (R) -> Unit
): Job = viewModelScope.launch {
    val result = try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        error(AppException(-1, e.message, e))
        return@launch
    }
    handle(result)
}
