// Stand-in for the Mintegral SDK (com.mbridge.msdk.oversea), served only by its vendor repository.
package com.mbridge.msdk;

public class MBridgeConstans {
    public static boolean DEBUG = false;
}
