// Stand-in for the Mobile Ads SDK's interstitial ad, written for this project. It contacts no ad
// server and shows nothing: a load completes on the main looper, and a show of a loaded ad is
// only counted and then reported closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private volatile boolean loaded = false;
    private int showCount = 0;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad: on the main looper it becomes loaded and the listener hears onAdLoaded. */
    public void loadAd(AdRequest request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad: counts the show, clears loaded, then reports onAdClosed. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        showCount++;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
    }

    /** How many times a loaded ad was shown (for tests). */
    public int getShowCount() {
        return showCount;
    }
}
