// Stand-in for the Mintegral SDK (com.mbridge.msdk.oversea), served only by its vendor repository.
package com.mbridge.msdk.foundation.same.net;

/** Holds the mediation channel code; its setter is non-public and is reached by reflection. */
public class Aa {
    static volatile String channel;

    private static void b(String value) { channel = value; }
}
