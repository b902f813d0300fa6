// Stand-in for an in-app billing client library (shortened package com.b.a.a.a), written for
// this project. It does only what BillingManager calls. It reaches no store and takes no money:
// a purchase always ends unpaid, and only a test's own call (markOwned) can make a sku owned.
package com.b.a.a.a;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class c {
    /** Request code of the purchase flow this client starts. */
    public static final int REQUEST_CODE = 32459;
    /** Action of the purchase intent; no app handles it, so the flow never takes payment. */
    public static final String PURCHASE_ACTION = "com.ellelor.mahjong.stub.billing.PURCHASE";
    /** Extra of the purchase intent holding the sku. */
    public static final String EXTRA_SKU = "sku";
    /** Error code reported when a purchase ends unpaid (cancelled). */
    public static final int ERROR_PURCHASE_CANCELLED = 1;
    /** Error code reported when the purchase flow could not be started. */
    public static final int ERROR_PURCHASE_NOT_STARTED = 2;

    private static final Set<String> owned = new HashSet<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final b handler;
    private boolean initialized = false;
    private boolean released = false;

    /** The handler that receives the client's answers. */
    public interface b {
        /** Purchase history restored. */
        void a();

        /** Billing initialized. */
        void b();

        /** Billing error. */
        void a(int errorCode, Throwable error);

        /** Product purchased. */
        void a(String sku, h details);
    }

    private c(b handler) {
        this.handler = handler;
    }

    /** Whether the billing service is available. */
    public static boolean a(Context context) {
        return true;
    }

    /** Creates a client; the license key is not checked, as no purchase is ever verified. */
    public static c a(Context context, String licenseKey, b handler) {
        return new c(handler);
    }

    /** Test hook: marks a sku as owned, as if it had been bought earlier. */
    public static void markOwned(String sku) {
        synchronized (owned) {
            owned.add(sku);
        }
    }

    /** Test hook: forgets every owned sku. */
    public static void clearOwned() {
        synchronized (owned) {
            owned.clear();
        }
    }

    /** Initializes; like the real service connection, handler.b() arrives on the main looper. */
    public void c() {
        if (released) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                initialized = true;
                handler.b();
            }
        });
    }

    /** Releases the client; it does nothing after this. */
    public void d() {
        released = true;
        initialized = false;
    }

    /** Whether one-time purchases are supported: true once initialized. */
    public boolean g() {
        return initialized && !released;
    }

    /** Loads the owned purchases: true once initialized (the owned set is kept here). */
    public boolean f() {
        return initialized && !released;
    }

    /** Whether the sku is owned. */
    public boolean a(String sku) {
        if (!initialized || released) {
            return false;
        }
        synchronized (owned) {
            return owned.contains(sku);
        }
    }

    /** Starts the purchase flow; it never takes payment, and its result is reported unpaid. */
    public void a(Activity activity, String sku) {
        if (!initialized || released) {
            return;
        }
        Intent intent = new Intent(PURCHASE_ACTION);
        intent.putExtra(EXTRA_SKU, sku);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (final ActivityNotFoundException e) {
            // No app handles the stand-in's action on a device: the purchase could not start.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!released) {
                        handler.a(ERROR_PURCHASE_NOT_STARTED, e);
                    }
                }
            });
        }
    }

    /**
     * Handles an activity result. The result of this client's purchase flow is reported as a
     * billing error (unpaid / cancelled) and consumed; other request codes are not consumed.
     */
    public boolean a(int requestCode, int resultCode, Intent data) {
        if (released || requestCode != REQUEST_CODE) {
            return false;
        }
        handler.a(ERROR_PURCHASE_CANCELLED, null);
        return true;
    }
}
