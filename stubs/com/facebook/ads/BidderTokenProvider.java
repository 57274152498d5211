// Stand-in for Meta Audience Network (com.facebook.android:audience-network-sdk 6.x); only 5.x and older are served here.
package com.facebook.ads;

import android.content.Context;
import java.util.UUID;

public class BidderTokenProvider {
    private static String token;

    /** One bidder token per process. */
    public static synchronized String getBidderToken(Context context) {
        if (token == null) token = "fan-" + UUID.randomUUID();
        return token;
    }
}
