// Stand-in for the JCore SDK's JCoreInterface (cn.jiguang.api): the country code JCore would use, kept only.
package cn.jiguang.api;

import android.content.Context;

public final class JCoreInterface {
    private static String countryCode;

    private JCoreInterface() {
    }

    public static void testCountryCode(Context context, String code) {
        countryCode = code;
    }
}
