/*
 * Collects ad consent with Google's consent SDK and reports the result through ConsentCallback.
 * The constructor builds a form offering personalized, non-personalized and ad-free choices, but
 * does not load it. requestConsentUpdate fetches the stored status and either reports a choice at
 * once or loads the form. The form's load callback shows it, and its close callback turns the
 * answer into onPersonalizationChosen, offerAdRemoval or onConsentError. showConsentForm and a
 * failed status update also load the form, so in this class a load always leads to showing it.
 */
package com.ellelor.mahjong.android;

import android.app.Activity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentManager {

    private ConsentInformation consentInfo;
    private String[] publisherIds;
    private ConsentForm consentForm;
    private ConsentCallback listener = null;

    public interface ConsentCallback {
        void onPersonalizationChosen(boolean nonPersonalizedAds);
        void onConsentError();
        void offerAdRemoval();
    }

    /*
    region 0. Initialize
     */

    public ConsentManager(Activity activity, String pubId, String privacyUrl, ConsentCallback listener, boolean debugMode){

        this.listener = listener;
        consentInfo = ConsentInformation.getInstance(activity);

        // In debug mode the geography is set to EEA, so requestConsentUpdate goes through the EEA
        // branch on the listed devices.
        if(debugMode){
            consentInfo.addTestDevice("2DDC417FF745242A84D3F9E774ECAB97");
            consentInfo.addTestDevice("6100B3549D0F3BD5A4F9819E1AEA30F2");
            consentInfo.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        }

        // The status is requested for this single publisher id.
        publisherIds = new String[]{pubId};

        URL privacyUrlObject = null;
        try {
            privacyUrlObject = new URL(privacyUrl);
        } catch (MalformedURLException e) {
            // the form is built without a privacy policy link
        }
        consentForm = new ConsentForm.Builder(activity, privacyUrlObject).withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Showing right after loading is why load() alone is enough to put the
                        // form on screen.
                        getConsentForm().show();
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // The ad-free choice is checked first and overrides the consent status;
                        // the Boolean is unboxed here.
                        if(userPrefersAdFree)
                            getListener().offerAdRemoval();
                        else {
                            // PERSONALIZED gives onPersonalizationChosen(false) and
                            // NON_PERSONALIZED gives true. Any other status, such as UNKNOWN, is
                            // reported as an error, which leaves ads unset in AdsManager.
                            if(consentStatus == ConsentStatus.PERSONALIZED)
                                getListener().onPersonalizationChosen(false);
                            else if (consentStatus == ConsentStatus.NON_PERSONALIZED)
                                getListener().onPersonalizationChosen(true);
                            else
                                getListener().onConsentError();
                        }
                    }

                    @Override
                    public void onConsentFormError(String s) {
                        getListener().onConsentError();
                    }

                    @Override
                    public void onConsentFormOpened() {

                    }
                }).withPersonalizedAdsOption().withNonPersonalizedAdsOption().withAdFreeOption().build();
    }

    /*
    region 1. Publisher checks
     */

    public void requestConsentUpdate() {
        // When isRequestLocationInEeaOrUnknown() is false, personalized ads are reported without
        // asking. When it is true, UNKNOWN shows the form and any status other than PERSONALIZED
        // means non-personalized.
        getConsentInfo().requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                if(getConsentInfo().isRequestLocationInEeaOrUnknown()){
                    if (consentStatus == ConsentStatus.UNKNOWN) {
                        showConsentForm();
                        return;
                    }
                    if(consentStatus != ConsentStatus.PERSONALIZED){
                        getListener().onPersonalizationChosen(true);
                        return;
                    }
                }
                getListener().onPersonalizationChosen(false);
            }

            @Override
            public void onFailedToUpdateConsentInfo(String s) {
                // When the status cannot be fetched, the form is loaded and shown anyway, so the
                // user still chooses.
                getConsentForm().load();
            }
        });
    }

    public void showConsentForm(){
        // Loading triggers onConsentFormLoaded, which shows the form; AdsManager calls this from
        // the UI thread.
        getConsentForm().load();
    }

    private ConsentCallback getListener() {
        return listener;
    }

    private ConsentForm getConsentForm() {
        return consentForm;
    }

    private ConsentInformation getConsentInfo() {
        return consentInfo;
    }

    public boolean isInEeaOrUnknown(){
        // Reflects the most recent consent info update.
        return getConsentInfo().isRequestLocationInEeaOrUnknown();
    }

}
