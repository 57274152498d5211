// Stand-in for the Vungle (Liftoff Monetize) SDK com.vungle:vungle-ads 7.x, which is not served here.
package com.vungle.ads;

public class VungleError {
    public static final int SDK_NOT_INITIALIZED = 6;
    public static final int NO_SERVE = 10001;
    public static final int AD_ALREADY_SHOWN = 207;
    public static final int INVALID_PLACEMENT = 201;

    private final int code;
    private final String errorMessage;

    public VungleError(int code, String errorMessage) {
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public int getCode() { return code; }

    public String getErrorMessage() { return errorMessage; }
}
