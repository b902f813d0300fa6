/*
 * Connects the game's GameHost calls to Android. It keeps each level's best stars and best time in
 * two SharedPreferences files, sends purchases through BillingManager, and runs AdMob banner and
 * interstitial ads. attach must run first: it opens the preference files and connects billing.
 * When billing calls onSetupComplete, a ConsentManager is built and, unless the remove-ads item is
 * owned, asks for consent. That answer reaches onPersonalizationChosen, which creates and loads
 * both ads. The interstitial counter and timer are shared between onPersonalizationChosen and
 * onGameReady, and bannerVisible, set by the menu and game callbacks, is read when a banner
 * finishes loading.
 */
package com.ellelor.mahjong.android;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ellelor.mahjong.GameHost;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Screen;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;
import java.util.Map;

public class AdsManager implements BillingManager.BillingCallback, ConsentManager.ConsentCallback, GameHost {
    /**
     * Created with the object so that attach can call connect on it straight away.
     */
    private BillingManager billing = new BillingManager();
    private ConsentManager consent  = null;
    private FirebaseAnalytics analytics = null;
    private AndroidLauncher launcher = null;
    private SharedPreferences starsPrefs = null;
    private SharedPreferences timePrefs = null;
    private AdView bannerAd = null;
    /**
     * Stays null until onPersonalizationChosen runs; requestAd and showInterstitialIfReady use it
     * without a null check.
     */
    InterstitialAd interstitialAd = null;
    private Game game = null;
    /**
     * Milliseconds since the epoch at the last interstitial reset; onGameReady turns the
     * difference into whole seconds.
     */
    private long lastAdTime = 0;
    /**
     * Counts onGameReady calls since the last reset; an interstitial is only considered once it
     * exceeds 2.
     */
    private int adCounter = 0;
    /**
     * Starts true and is read only in the banner's onAdLoaded, so it decides visibility at load
     * time.
     */
    private boolean bannerVisible = true;
    private boolean debugMode = false;

    /*
         region 0-1. Initialize
     */

    public void attach(AndroidLauncher launcher){
        // launcher must be set before billing.connect, because connect can call completeSetup
        // synchronously, which reaches onSetupComplete and uses launcher.
        this.launcher = launcher;
        // The file names come from BackupAgent, so the system backup covers exactly these two
        // files.
        timePrefs = launcher.getSharedPreferences(BackupAgent.time, Context.MODE_PRIVATE);
        starsPrefs = launcher.getSharedPreferences(BackupAgent.stars, Context.MODE_PRIVATE);
        billing.connect(launcher, this);
    }

    @Override
    public void setGame(Game game) {
        this.game = game;
    }

    /**
     * Loads the next interstitial; it runs once at setup and again from onAdClosed, so a fresh ad
     * is being fetched after each one is dismissed.
     */
    private void requestAd(boolean nonPersonalizedAds){
        AdRequest.Builder builder = new AdRequest.Builder();

        // Ask AdMob for non-personalized ads
        if(nonPersonalizedAds){
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        if(debugMode) {
            builder.addTestDevice("2DDC417FF745242A84D3F9E774ECAB97");
            builder.addTestDevice("6100B3549D0F3BD5A4F9819E1AEA30F2");
        }
        AdRequest adRequest = builder.build();
        interstitialAd.loadAd(adRequest);
    }

    //endregion

    // region 2. Base common tools

    private String makeKey(String module, String level){
        // There is no separator, so module "m" with level "3" gives "m3". getLevelStars,
        // getLevelTime and reportLevelScore all build keys the same way.
        return module + level;
    }

    /**
     * Shows only a loaded ad, and only while the remove-ads item is not owned; the isSoundEnabled
     * call may also remove the banner as a side effect.
     */
    private void showInterstitialIfReady(){
        if(interstitialAd.isLoaded() && isSoundEnabled())
            interstitialAd.show();
    }

    //endregion

    //region 3. Listeners and callbacks

    @Override
    public void confirmReset(final Screen screen, final String moduleId) {
        // The dialog is built inside runOnUiThread, so it is created on the Android UI thread
        // whichever thread calls confirmReset.
        launcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(launcher)
                        .setTitle(launcher.getString(R.string.statdelete_title))
                        .setMessage(launcher.getString(R.string.statdelete_desc))
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            // Empty on purpose: choosing "no" just dismisses the dialog and leaves
                            // every result stored.
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Reset every stored level result
                        final SharedPreferences.Editor starsEditor = starsPrefs.edit();
                        final SharedPreferences.Editor timeEditor = timePrefs.edit();
                        Map<String, ?> stars = starsPrefs.getAll();
                        Map<String, ?> times = timePrefs.getAll();
                        // Only keys already stored are reset: stars to 0, and times to "--:--",
                        // the same default getLevelTime returns. The keys themselves stay.
                        for(String s : stars.keySet())
                            starsEditor.putInt(s, 0);
                        for(String t : times.keySet())
                            timeEditor.putString(t, "--:--");
                        // commit writes synchronously, so screen.resume() runs after both files are
                        // written.
                        starsEditor.commit();
                        timeEditor.commit();
                        screen.resume();
                    }
                }).show();

            }
        });
    }

    @Override
    public void unlockModule(String module) {
        billing.purchase(module);
    }

    @Override
    public void reportLevelScore(String module, String level, int stars, String time) {
        // The stored bests are read first; each value is written back only if the new result beats
        // it.
        int currentStars = getLevelStars(module, level);
        String currentTime = getLevelTime(module, level);

        final SharedPreferences.Editor starsEditor = starsPrefs.edit();
        final SharedPreferences.Editor timeEditor = timePrefs.edit();
        // Stars only go up: stored 2 and reported 1 leaves 2; reported 3 writes 3.
        if(stars > currentStars)
            starsEditor.putInt(makeKey(module, level), stars);

        // A stored time starting with "-" means no record yet, so any reported time is saved.
        // Otherwise both times are split as minutes:seconds and compared, e.g. stored "3:05"
        // against "2:59" saves the new time because 2 < 3, while an equal "3:05" keeps the old
        // one. Text that is not two integers around ":" makes parseInt throw.
        if(!currentTime.startsWith("-")){
            int currentMinutes = Integer.parseInt(currentTime.split(":")[0]);
            int currentSeconds = Integer.parseInt(currentTime.split(":")[1]);
            int achievedMinutes = Integer.parseInt(time.split(":")[0]);
            int achievedSeconds = Integer.parseInt(time.split(":")[1]);
            if(achievedMinutes < currentMinutes || (achievedMinutes == currentMinutes && achievedSeconds < currentSeconds))
                timeEditor.putString(makeKey(module, level), time);
        }
        else
            timeEditor.putString(makeKey(module, level), time);

        // Both files are committed even when nothing changed.
        timeEditor.commit();
        starsEditor.commit();

        // The analytics key uses an underscore, unlike the storage key: module "m", level "3"
        // gives "m_3". The event is only logged once analytics exists, which happens only after a
        // personalized choice.
        String key = module + "_" + level;
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, key);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, key);
        if(analytics != null)
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    @Override
    public void onPersonalizationChosen(final boolean nonPersonalizedAds) {
        // Analytics is created only when personalized ads were chosen.
        if(!nonPersonalizedAds)
            analytics = FirebaseAnalytics.getInstance(launcher);

        MobileAds.initialize(launcher, launcher.getString(R.string.app_id));

        // The guard keeps a second consent answer from creating another interstitial; the reload
        // listener keeps the nonPersonalizedAds value from the first call.
        if(interstitialAd == null){
            interstitialAd = new InterstitialAd(launcher);
            interstitialAd.setAdUnitId(launcher.getString(R.string.interstitial_ad_unit_id));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestAd(nonPersonalizedAds);
                }
            });
            requestAd(nonPersonalizedAds);
            // The counter and the timer start together with the first load, so onGameReady
            // measures from here.
            adCounter = 0;
            lastAdTime = Calendar.getInstance().getTimeInMillis();
        }

        if(bannerAd == null){
            // Inflated with no parent; runOnUiThread below adds it to the layout.
            bannerAd = (AdView) launcher.getLayoutInflater().inflate(R.layout.banner_ad, null);
            bannerAd.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The banner is hidden first and shown only if the menu was showing when it
                    // loaded. Later onMenuShown and onGameShown calls change the flag alone, not
                    // the view.
                    bannerAd.setVisibility(View.GONE);
                    if(bannerVisible)
                        bannerAd.setVisibility(View.VISIBLE);
                }
            });
            // Building the request and adding the view both happen on the UI thread, because they
            // touch the view hierarchy.
            launcher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdRequest.Builder builder = new AdRequest.Builder();

                    // Ask AdMob for non-personalized ads
                    if(nonPersonalizedAds){
                        Bundle extras = new Bundle();
                        extras.putString("npa", "1");
                        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                    }

                    if(debugMode) {
                        builder.addTestDevice("2DDC417FF745242A84D3F9E774ECAB97");
                        builder.addTestDevice("6100B3549D0F3BD5A4F9819E1AEA30F2");
                    }

                    AdRequest adRequest = builder.build();
                    bannerAd.loadAd(adRequest);
                    final RelativeLayout.LayoutParams adLayout = new RelativeLayout.LayoutParams
                            (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Pinned to the bottom of the same RelativeLayout that AndroidLauncher filled
                    // with the game view, so it draws over the game.
                    adLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                    RelativeLayout layout = launcher.findViewById(R.id.linearlayout_main);
                    layout.addView(bannerAd, adLayout);
                }
            });
        }
    }

    @Override
    public boolean isSetupComplete() {
        return billing.isSetupComplete();
    }

    /**
     * While ads are on, every activity result asks for a consent update. consent is only set in
     * onSetupComplete. The return value says whether billing consumed the result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if(isSoundEnabled())
            consent.requestConsentUpdate();
        return billing.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSetupComplete() {
        // Consent is created only after billing setup, so the remove-ads purchase state is known
        // before deciding whether to ask.
        consent = new ConsentManager(launcher, launcher.getString(R.string.pub_id), launcher.getString(R.string.privacy_url), this, debugMode);
        // When remove-ads is owned, consent is never requested, so onPersonalizationChosen never
        // runs and no ads are created.
        if(!billing.isPurchased("com.ellelor.mahjong.android.removeads"))
            consent.requestConsentUpdate();
    }

    /**
     * Left empty: after a consent error no ads are set up.
     */
    @Override
    public void onConsentError() {

    }

    @Override
    public boolean isLevelUnlocked(String module, String level) {
        // Level "0" is always open. Level n opens once level n-1 has at least one star, e.g. level
        // "4" reads the key module + "3". A level that is not an integer makes parseInt throw.
        int lvl = Integer.parseInt(level);
        String previous = Integer.toString(lvl - 1);
        if(lvl == 0)
            return true;
        return getLevelStars(module, previous) > 0;
    }

    @Override
    public int getLevelStars(String module, String level) {
        // A level never scored reads as 0 stars, which keeps the next level locked.
        return starsPrefs.getInt(makeKey(module, level), 0);
    }

    @Override
    public boolean isSoundEnabled() {
        // Returns true while the remove-ads item is not reported as purchased, which includes
        // while the inventory is not loaded. When it returns false, the banner is removed on the
        // UI thread.
        boolean res = !billing.isPurchased("com.ellelor.mahjong.android.removeads");
        // Ads were removed: take the banner off the screen
        if(!res && bannerAd != null)
            launcher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the runnable because several removals can be queued;
                    // the first one destroys the banner and nulls it, and the rest do nothing.
                    if(bannerAd != null){
                        ViewGroup parent = (ViewGroup)bannerAd.getParent();
                        parent.removeView(bannerAd);
                        bannerAd.destroy();
                        bannerAd = null;
                    }
                }
            });
        return res;
    }

    @Override
    public boolean isModuleUnlocked(String module) {
        return billing.isPurchased(module);
    }

    @Override
    public String getLevelTime(String module, String level) {
        // reportLevelScore's "-" prefix check relies on this "--:--" default.
        return timePrefs.getString(makeKey(module, level), "--:--");
    }

    @Override
    public void onGameReady() {
        // No interstitial work at all once ads are removed.
        if(!isSoundEnabled())
            return;
        adCounter += 1;
        long now = Calendar.getInstance().getTimeInMillis();
        long elapsed = (now - lastAdTime) / 1000;
        // The first two calls after a reset never show an ad, and neither does a call less than a
        // whole second after the last reset. For example, the third call 40 s after setup has
        // counter 3 and elapsed 40, so it goes on.
        if(adCounter <= 2 || elapsed <= 0)
            return;
        launcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Counter and timer are reset only when this check passes, so later calls keep
                // trying until it does. Without an interstitial (no ads set up) none is shown.
                if(interstitialAd != null && interstitialAd.isLoaded()){
                    adCounter = 0;
                    lastAdTime = Calendar.getInstance().getTimeInMillis();
                    showInterstitialIfReady();
                }
            }
        });
    }

    @Override
    public void onMenuShown() {
        bannerVisible = true;
    }

    @Override
    public void onGameShown() {
        bannerVisible = false;
    }

    @Override
    public void purchaseNoAds() {
        // BillingManager.purchase itself skips items already owned or when setup is unfinished.
        billing.purchase("com.ellelor.mahjong.android.removeads");
    }

    @Override
    public boolean isInEeaOrUnknown() {
        // consent is null until onSetupComplete runs, so this needs billing setup to have
        // finished.
        return consent.isInEeaOrUnknown();
    }

    @Override
    public void showConsentForm() {
        // The consent form is loaded on the UI thread; ConsentManager shows it as soon as it
        // loads.
        launcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                consent.showConsentForm();
            }
        });
    }

    @Override
    public void openPrivacyPolicy() {
        // Opens the privacy URL from resources in whichever app handles ACTION_VIEW.
        final Intent privacy = new Intent(Intent.ACTION_VIEW, Uri.parse(launcher.getString(R.string.privacy_url)));
        launcher.startActivity(privacy);
    }

    @Override
    public void openTermsOfService() {
        final Intent tos = new Intent(Intent.ACTION_VIEW, Uri.parse(launcher.getString(R.string.tos_url)));
        launcher.startActivity(tos);
    }

    /**
     * Called from AndroidLauncher.onResume, just as pauseBanner is called from onPause; both do
     * nothing when there is no banner.
     */
    public void resumeBanner(){
        if(bannerAd != null)
            bannerAd.resume();
    }

    /*
    region 6. Utils
     */

    public void pauseBanner(){
        if(bannerAd != null)
            bannerAd.pause();
    }

    public void releaseResources(){
        // dataChanged asks the system to schedule a backup, which BackupAgent runs over the time
        // and stars files.
        BackupManager manager = new BackupManager(launcher);
        manager.dataChanged();
        if(bannerAd != null)
            bannerAd.destroy();
        // The interstitial is only dropped, not destroyed, while the banner is destroyed above.
        interstitialAd = null;
        billing.dispose();
        analytics = null;
        launcher = null;
        // After this, any call that uses launcher or the preference files needs attach to run
        // again.
        timePrefs = starsPrefs = null;
        bannerAd = null;
        consent = null;
        adCounter = 0;
        lastAdTime = 0;
    }

    @Override
    public void offerAdRemoval() {
        // Reached from the consent form when the user prefers ad-free; it starts the remove-ads
        // purchase only when it is not already owned.
        if(!billing.isPurchased("com.ellelor.mahjong.android.removeads"))
            billing.purchase("com.ellelor.mahjong.android.removeads");
    }

    //endregion
}
