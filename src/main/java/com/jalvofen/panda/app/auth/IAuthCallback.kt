/*
 * Receives a login attempt's outcome with its start time and provider name.
 */
package com.jalvofen.panda.app.auth

interface IAuthCallback {
    fun onSuccess(startTime: Long, authType:String, token: String)
    fun onFailed(startTime: Long,authType:String, errorMsg: String, errorCode: Int? = null)
    fun onCancel(startTime: Long, authType:String)
}
