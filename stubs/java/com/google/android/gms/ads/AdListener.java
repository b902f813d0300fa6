// Stand-in for the Mobile Ads SDK's ad listener, written for this project. Only the two events
// AdsManager overrides exist; both do nothing unless overridden.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
