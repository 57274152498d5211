// Stand-in for the InMobi SDK (com.inmobi.monetization:inmobi-ads-kotlin 10.x), which is not served here.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    public enum StatusCode {
        NO_ERROR, NETWORK_UNREACHABLE, NO_FILL, REQUEST_INVALID, REQUEST_PENDING, REQUEST_TIMED_OUT, INTERNAL_ERROR,
        SERVER_ERROR, AD_ACTIVE, EARLY_REFRESH_REQUEST, AD_NO_LONGER_AVAILABLE, MISSING_REQUIRED_DEPENDENCIES,
        REPETITIVE_LOAD, GDPR_COMPLIANCE_ENFORCED, GET_SIGNALS_CALLED_WHILE_LOADING, INVALID_RESPONSE_IN_LOAD,
        LOAD_WITH_RESPONSE_CALLED_WHILE_LOADING, MONETIZATION_DISABLED, CALLED_FROM_WRONG_THREAD, CONFIGURATION_ERROR,
        LOW_MEMORY
    }

    private final StatusCode statusCode;
    private final String message;

    public InMobiAdRequestStatus(StatusCode statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public StatusCode getStatusCode() { return statusCode; }

    public String getMessage() { return message; }

    /** The reason a load cannot start, or null when it can. */
    static InMobiAdRequestStatus loadError(byte[] response) {
        // A load fails here only on these two checks. The real SDK requests the ad over the
        // network and can report many of the other codes.
        if (!com.inmobi.sdk.InMobiSdk.isSDKInitialized()) return new InMobiAdRequestStatus(StatusCode.MISSING_REQUIRED_DEPENDENCIES, "SDK not initialized");
        if (response == null || response.length == 0) return new InMobiAdRequestStatus(StatusCode.NO_FILL, "No ad in the response");
        return null;
    }
}
