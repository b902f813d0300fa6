// Stand-in for the Mobile Ads SDK's banner view, written for this project. It contacts no ad
// server: it shows a plain "Ad" placeholder, a load completes on the main looper, and it keeps
// its loaded / paused / destroyed state for tests. After destroy it does nothing more.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private AdRequest lastRequest;
    private boolean loaded = false;
    private boolean paused = false;
    private boolean destroyed = false;

    /** Used by the layout inflater for res/layout/banner_ad.xml. */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView placeholder = new TextView(context);
        placeholder.setText("Ad");
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.DKGRAY);
        placeholder.setGravity(Gravity.CENTER);
        // The size of a standard phone banner, 320 x 50 dp.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320,
                context.getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                context.getResources().getDisplayMetrics());
        addView(placeholder, new FrameLayout.LayoutParams(width, height));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad: on the main looper it becomes loaded and the listener hears onAdLoaded. */
    public void loadAd(AdRequest request) {
        if (destroyed) {
            return;
        }
        lastRequest = request;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public void resume() {
        if (!destroyed) {
            paused = false;
        }
    }

    public void pause() {
        if (!destroyed) {
            paused = true;
        }
    }

    /** It does nothing after this. */
    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
    }

    /** Whether an ad was loaded and the banner not destroyed (for tests). */
    public boolean isLoaded() {
        return loaded;
    }

    /** Whether the banner is paused (for tests); false again after a resume. */
    public boolean isPaused() {
        return paused;
    }

    /** Whether the banner was destroyed (for tests). */
    public boolean isDestroyed() {
        return destroyed;
    }

    /** The request of the last loadAd call, or null (for tests). */
    public AdRequest getLastRequest() {
        return lastRequest;
    }
}
