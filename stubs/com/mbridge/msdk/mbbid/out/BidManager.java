// Stand-in for the Mintegral SDK (com.mbridge.msdk.oversea), served only by its vendor repository.
package com.mbridge.msdk.mbbid.out;

import android.content.Context;
import com.mbridge.msdk.out.MBridgeSDKFactory;

public class BidManager {
    /** The buyer id for bid requests; empty until the SDK is initialised. */
    public static String getBuyerUid(Context context) {
        return MBridgeSDKFactory.getMBridgeSDK().buyerUid();
    }
}
