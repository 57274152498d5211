package com.jalvofen.libbase.network;

/**
 * The envelope every API response comes in. Written in Java so Kotlin callers can read
 * {@link #isSucces()} both as a call and as a property.
 */
public abstract class BaseResponse<T> {

    /** Whether the server reports success. */
    public abstract boolean isSucces();

    public abstract T getResponseData();

    public abstract int getResponseCode();

    public abstract String getResponseMsg();
}
