/*
 * Immutable holder of the server envelope that maps statusCode, message and data onto the
 * BaseResponse getters. Both getter sets return the same fields.
 */
package com.jalvofen.libbaseimpl.network.response;

import androidx.annotation.NonNull;

import com.jalvofen.libbase.network.BaseResponse;

/**
 * The server's response envelope: {"statusCode": ..., "message": ..., "data": ...}. Status 200
 * means success.
 */
public class ApiResponse<T> extends BaseResponse<T> {
    private final int statusCode;
    private final String message;
    private final T data;

    public ApiResponse(int statusCode, String message, T data) {
        this.statusCode = statusCode;
        this.message = message;
        this.data = data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    @Override
    public boolean isSucces() {
        // Any other code, even another 2xx, counts as failure, so request() hands it to error as
        // an AppException with this code and message.
        return statusCode == 200;
    }

    @Override
    public T getResponseData() {
        return data;
    }

    @Override
    public int getResponseCode() {
        return statusCode;
    }

    @Override
    public String getResponseMsg() {
        return message;
    }

    @NonNull
    @Override
    public String toString() {
        return "ApiResponse(statusCode=" + statusCode + ", message=" + message + ", data=" + data + ")";
    }
}
