// Stand-in for the Mobile Ads SDK entry point, written for this project. It contacts no ad
// server, so there is nothing to initialize.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
    }
}
