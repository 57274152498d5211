// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not served here.
package com.google.android.gms.ads;

/** The SDK's ad activity; the stand-in shows its ads in a dialog and never starts it. */
public class AdActivity extends android.app.Activity {
}
