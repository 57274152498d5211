// Stand-in for the Unity Ads SDK (com.unity3d.ads:unity-ads, 4.x configuration API), which is not served here.
package com.unity3d.ads;

public enum AdFormat { BANNER, INTERSTITIAL, REWARDED, UNSPECIFIED }
