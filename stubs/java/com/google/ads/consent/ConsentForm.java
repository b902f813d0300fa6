// Stand-in for the Consent SDK's consent form, written for this project. Instead of a web form
// it asks through an android.app.AlertDialog offering the options the builder enabled, stores
// the answer with ConsentInformation and reports it to the listener.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

/**
 * Nothing here is fetched or rendered as a web page: load only posts to the main looper and checks
 * that the builder enabled at least one option, and the privacy URL appears only as plain text in
 * the dialog message. The real SDK instead loads a hosted consent form. Here each successful load
 * allows a single show, because show clears the loaded flag. The ad-free button stores nothing, so
 * the listener receives the status already saved.
 */
public class ConsentForm {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final URL privacyUrl;
    private final ConsentFormListener listener;
    private final boolean personalized;
    private final boolean nonPersonalized;
    private final boolean adFree;
    private boolean loaded = false;

    private ConsentForm(Builder builder) {
        context = builder.context;
        privacyUrl = builder.privacyUrl;
        listener = builder.listener;
        personalized = builder.personalized;
        nonPersonalized = builder.nonPersonalized;
        adFree = builder.adFree;
    }

    /** Loads the form: the listener hears onConsentFormLoaded on the main looper. */
    public void load() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!personalized && !nonPersonalized && !adFree) {
                    if (listener != null) {
                        listener.onConsentFormError("The consent form offers no option.");
                    }
                    return;
                }
                loaded = true;
                if (listener != null) {
                    listener.onConsentFormLoaded();
                }
            }
        });
    }

    /** Shows the loaded form as a dialog; showing before a load reports an error. */
    public void show() {
        if (!loaded) {
            if (listener != null) {
                listener.onConsentFormError("The consent form is not loaded.");
            }
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.onConsentFormOpened();
        }
        String message = "May we use your data to show you ads that are more relevant to you?";
        if (privacyUrl != null) {
            message += "\n\nPrivacy policy: " + privacyUrl;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setTitle("Ads and your data")
                .setMessage(message)
                .setCancelable(false);
        if (personalized) {
            dialog.setPositiveButton("Personalized ads", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    answer(ConsentStatus.PERSONALIZED, false);
                }
            });
        }
        if (nonPersonalized) {
            dialog.setNegativeButton("Less relevant ads", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    answer(ConsentStatus.NON_PERSONALIZED, false);
                }
            });
        }
        if (adFree) {
            dialog.setNeutralButton("Ad-free version", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    answer(null, true);
                }
            });
        }
        dialog.show();
    }

    // A null status stores nothing new and reports the status already stored.
    private void answer(ConsentStatus status, boolean userPrefersAdFree) {
        ConsentInformation info = ConsentInformation.getInstance(context);
        if (status != null) {
            info.setConsentStatus(status);
        } else {
            status = info.getConsentStatus();
        }
        if (listener != null) {
            listener.onConsentFormClosed(status, userPrefersAdFree);
        }
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private boolean personalized = false;
        private boolean nonPersonalized = false;
        private boolean adFree = false;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public Builder withAdFreeOption() {
            adFree = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
