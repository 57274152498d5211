package com.jalvofen.libbaseimpl.network.stateCallback

/**
 * A UI state posted through LiveData: whether the step succeeded, and the state value given as
 * msg and read as [data].
 */
class UpdateUiState<T>(
    val isSuccess: Boolean = true,
    msg: T? = null
) {
    val data: T? = msg
}
