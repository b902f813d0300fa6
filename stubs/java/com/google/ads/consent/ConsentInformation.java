// Stand-in for the Consent SDK's consent information, written for this project. It asks no
// server: the consent status is kept in the app's SharedPreferences (file "consent") and starts
// UNKNOWN, and as there is no location service the location is unknown unless a debug geography
// says otherwise.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.WeakHashMap;

public class ConsentInformation {
    /** SharedPreferences file holding the stored consent status. */
    public static final String PREFS_NAME = "consent";
    /** Key of the stored consent status (a ConsentStatus name). */
    public static final String KEY_STATUS = "consent_status";

    private static final Map<Context, ConsentInformation> instances = new WeakHashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SharedPreferences prefs;
    private DebugGeography debugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;

    private ConsentInformation(Context appContext) {
        prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** One instance per application context. */
    public static ConsentInformation getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        synchronized (instances) {
            ConsentInformation info = instances.get(appContext);
            if (info == null) {
                info = new ConsentInformation(appContext);
                instances.put(appContext, info);
            }
            return info;
        }
    }

    /** Only a real consent server would use it. */
    public void addTestDevice(String deviceId) {
    }

    public void setDebugGeography(DebugGeography debugGeography) {
        this.debugGeography = debugGeography;
    }

    /** Posts onConsentInfoUpdated(stored status) on the main looper. */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(getConsentStatus());
            }
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return debugGeography != DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA;
    }

    /** The stored consent status, UNKNOWN until a form answer stored one. */
    public ConsentStatus getConsentStatus() {
        String stored = prefs.getString(KEY_STATUS, ConsentStatus.UNKNOWN.name());
        try {
            return ConsentStatus.valueOf(stored);
        } catch (IllegalArgumentException e) {
            return ConsentStatus.UNKNOWN;
        }
    }

    /** Stores the consent status; used by the consent form. */
    void setConsentStatus(ConsentStatus status) {
        prefs.edit().putString(KEY_STATUS, status.name()).apply();
    }
}
