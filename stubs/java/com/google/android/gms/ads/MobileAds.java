// Stand-in for the Mobile Ads SDK entry point, written for this project. It contacts no ad
// server; it only records the app id it was initialized with.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static volatile String appId;

    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
        MobileAds.appId = appId;
    }

    /** The app id of the last initialize call, or null before any (for tests). */
    public static String getAppId() {
        return appId;
    }
}
