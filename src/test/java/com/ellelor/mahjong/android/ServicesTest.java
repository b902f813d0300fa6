/*
 * Runs AndroidLauncher under Robolectric and tests its AdsManager directly: stored stars and times
 * with unlocking and reset, billing setup and purchases, the consent dialog and how its answer
 * shapes ad requests, banner and interstitial timing, and lifecycle and backup. Each test builds
 * the activity through the shared controller and idles the main looper so that posted work runs.
 * It reads private fields by name with GameWindow.field.
 */
package com.ellelor.mahjong.android;

import static android.os.Looper.getMainLooper;
import static com.ellelor.mahjong.android.GameWindow.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.b.a.a.a.c;
import com.badlogic.gdx.ScreenAdapter;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.DebugGeography;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private static final String REMOVE_ADS = "com.ellelor.mahjong.android.removeads";
    private static final String M = "leveldata/free.json";
    /**
     * JUnit makes a fresh controller for each test. start runs setup on it, and some tests end it
     * with pause, stop and destroy.
     */
    private final ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class);

    @After
    public void forgetPurchases() {
        c.clearOwned();
    }

    private AdsManager start() throws Exception {
        // setup creates, starts and resumes the activity. Idling then runs the work posted to the
        // main thread before adsManager is read.
        controller.setup();
        shadowOf(getMainLooper()).idle();
        return (AdsManager) field(controller.get(), AndroidLauncher.class, "adsManager");
    }

    private static void answerConsent(int button) {
        // Clicks the button and then idles, so the work posted by the answer has run before the
        // test checks anything.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private AdView banner() {
        return GameWindow.banner(controller.get());
    }

    @Test
    public void resultsKeepBestStarsAndBestTimeApartUnlockInTurnAndReset() throws Exception {
        AdsManager host = start();
        // An unplayed board reads --:--.
        assertEquals("--:--", host.getLevelTime(M, "0"));
        // Stars and time keep their bests separately: 2 stars at 1:20 and then 1 star at 1:05
        // leave 2 stars and a time of 1:05.
        host.reportLevelScore(M, "0", 2, "1:20");
        host.reportLevelScore(M, "0", 1, "1:05");
        assertEquals(2, host.getLevelStars(M, "0"));
        assertEquals("1:05", host.getLevelTime(M, "0"));
        // 3 stars at 01:05 raise the stars, but the stored time stays written as 1:05. The faster
        // 0:59 then replaces it.
        host.reportLevelScore(M, "0", 3, "01:05");
        assertEquals(3, host.getLevelStars(M, "0"));
        assertEquals("1:05", host.getLevelTime(M, "0"));
        host.reportLevelScore(M, "0", 3, "0:59");
        assertEquals("0:59", host.getLevelTime(M, "0"));

        // Board 0 is open, board 1 is open because board 0 has stars, and board 2 stays locked
        // because board 1 has none.
        assertTrue(host.isLevelUnlocked(M, "0"));
        assertTrue(host.isLevelUnlocked(M, "1"));
        assertFalse(host.isLevelUnlocked(M, "2"));

        int[] rebuilt = new int[1];
        // Counts the resume calls on the screen passed to confirmReset.
        ScreenAdapter list = new ScreenAdapter() {
            @Override
            public void resume() {
                rebuilt[0]++;
            }
        };
        host.confirmReset(list, M);
        // The negative answer leaves the results as they were.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(3, host.getLevelStars(M, "0"));
        host.confirmReset(list, M);
        // The positive answer clears the stars, the time and the unlocks. It calls resume on the
        // screen once in all, because the earlier negative answer did not call it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, host.getLevelStars(M, "0"));
        assertEquals("--:--", host.getLevelTime(M, "0"));
        assertFalse(host.isLevelUnlocked(M, "1"));
        assertEquals(1, rebuilt[0]);
    }

    @Test
    public void billingSetsUpBuysOnlyWhatIsNotOwnedAnswersUnpaidAndConnectsAgainAfterDispose() throws Exception {
        AdsManager host = start();
        AndroidLauncher launcher = controller.get();
        BillingManager billing = (BillingManager) field(host, AdsManager.class, "billing");
        // start leaves billing set up. dispose ends that, and connect starts setup again with a
        // callback.
        assertTrue(host.isSetupComplete());
        int[] setups = new int[1];
        billing.dispose();
        assertFalse(host.isSetupComplete());
        billing.connect(launcher, () -> setups[0]++);
        // A purchase made before setup has finished starts no activity. Idling then finishes setup
        // and runs the callback exactly once.
        billing.purchase("sku");
        assertNull(shadowOf(launcher).getNextStartedActivityForResult());
        shadowOf(getMainLooper()).idle();
        assertEquals(1, setups[0]);
        assertTrue(host.isSetupComplete());

        // Billing reports the SKU as purchased only after c.markOwned names it, and asking to buy
        // that SKU starts no flow.
        assertFalse(billing.isPurchased("owned"));
        c.markOwned("owned");
        assertTrue(billing.isPurchased("owned"));
        billing.purchase("owned");
        assertNull(shadowOf(launcher).getNextStartedActivityForResult());
        billing.purchase("sku");
        Intent purchase = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals("sku", purchase.getStringExtra(c.EXTRA_SKU));
        // A RESULT_OK delivered to the activity does not make the SKU purchased.
        // handleActivityResult returns true for c.REQUEST_CODE and false for request code 1.
        shadowOf(launcher).receiveResult(purchase, Activity.RESULT_OK, purchase);
        assertFalse(billing.isPurchased("sku"));
        assertTrue(billing.handleActivityResult(c.REQUEST_CODE, Activity.RESULT_OK, purchase));
        assertFalse(billing.handleActivityResult(1, Activity.RESULT_OK, null));
    }

    @Test
    public void consentFormAsksInOrOutsideUnknownLocationsAndItsAnswerReachesTheAds() throws Exception {
        AdsManager host = start();
        // With the default test geography the location counts as EEA or unknown. The consent
        // dialog is therefore up, and no banner exists until the dialog is answered.
        assertTrue(host.isInEeaOrUnknown());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(banner());
        // The negative answer gives non-personalized ads: the AdMob extras carry npa set to 1, and
        // an interstitial is created.
        answerConsent(AlertDialog.BUTTON_NEGATIVE);
        AdView banner = banner();
        assertEquals("1", banner.getLastRequest().getNetworkExtrasBundle(
                com.google.ads.mediation.admob.AdMobAdapter.class).getString("npa"));
        assertNotNull(host.interstitialAd);

        // Opening the form again and choosing the neutral button starts the ad removal purchase.
        host.showConsentForm();
        shadowOf(getMainLooper()).idle();
        answerConsent(AlertDialog.BUTTON_NEUTRAL);
        Intent purchase = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(REMOVE_ADS, purchase.getStringExtra(c.EXTRA_SKU));
    }

    @Test
    public void afterTheAdFreeAnswerAndAnUnpaidPurchaseGamesGoOnWithoutAnInterstitial() throws Exception {
        AdsManager host = start();
        // After the neutral answer the purchase is cancelled, and four games later there is still
        // no interstitial.
        answerConsent(AlertDialog.BUTTON_NEUTRAL);
        Intent purchase = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        shadowOf(controller.get()).receiveResult(purchase, Activity.RESULT_CANCELED, null);
        shadowOf(getMainLooper()).idle();
        for (int i = 0; i < 4; i++) host.onGameReady();
        shadowOf(getMainLooper()).idle();
        assertNull(host.interstitialAd);
    }

    @Test
    public void outsideTheEeaPersonalizedAdsComeWithoutAskingAndBoughtAdRemovalAsksNothing() throws Exception {
        // Outside the EEA no dialog is shown, and the banner request carries no AdMob extras
        // bundle, so ads are personalized.
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication())
                .setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA);
        AdsManager host = start();
        assertFalse(host.isInEeaOrUnknown());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(banner().getLastRequest().getNetworkExtrasBundle(com.google.ads.mediation.admob.AdMobAdapter.class));
        // Destroys the first activity before a second launch. That launch follows c.markOwned for
        // the ad removal SKU and must create no interstitial, even after a cancelled purchase
        // result.
        controller.pause().stop().destroy();

        c.markOwned(REMOVE_ADS);
        AdsManager bought = (AdsManager) field(Robolectric.buildActivity(AndroidLauncher.class).setup().get(),
                AndroidLauncher.class, "adsManager");
        shadowOf(getMainLooper()).idle();
        assertNull(bought.interstitialAd);
        bought.handleActivityResult(c.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        shadowOf(getMainLooper()).idle();
        assertNull(bought.interstitialAd);
    }

    @Test
    public void bannerShowsAfterAMenuInterstitialsWaitForThreeGamesAndASecondAndAdRemovalTakesTheBanner() throws Exception {
        AdsManager host = start();
        // A game was shown last when consent was given, so the loaded banner stays hidden. After
        // onMenuShown, a reload makes it visible.
        host.onGameShown();
        answerConsent(AlertDialog.BUTTON_POSITIVE);
        assertTrue(banner().isLoaded());
        assertEquals(View.GONE, banner().getVisibility());
        host.onMenuShown();
        banner().loadAd(banner().getLastRequest());
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner().getVisibility());

        // Waiting 1.1 seconds covers the one-second part of the rule. The interstitial then shows
        // on the third onGameReady, not on the first two.
        Thread.sleep(1100);
        host.onGameReady();
        host.onGameReady();
        assertEquals(0, host.interstitialAd.getShowCount());
        host.onGameReady();
        assertEquals(1, host.interstitialAd.getShowCount());
        shadowOf(getMainLooper()).idle();
        // After idling a new interstitial is loaded. Three more games right away do not show it,
        // so the count stays at 1.
        assertTrue(host.interstitialAd.isLoaded());
        for (int i = 0; i < 3; i++) host.onGameReady();
        assertEquals(1, host.interstitialAd.getShowCount());

        // Keeps the current banner so the test can check that it is destroyed and removed once the
        // ad removal SKU is marked owned and the looper has run.
        AdView banner = banner();
        c.markOwned(REMOVE_ADS);
        assertFalse(host.isSoundEnabled());
        shadowOf(getMainLooper()).idle();
        assertNull(banner());
        assertTrue(banner.isDestroyed());
    }

    @Test
    public void lifecycleReachesTheBannerAndDestroyReleasesEverythingForBackup() throws Exception {
        AdsManager host = start();
        answerConsent(AlertDialog.BUTTON_POSITIVE);
        // The stored result is the key that the backup check at the end expects in each backed-up
        // file.
        host.reportLevelScore(M, "0", 3, "0:30");
        AdView banner = banner();
        // Activity pause and resume reach the banner. Destroy destroys the banner, clears the
        // launcher field and ends billing setup, and by then the backup manager reports changed
        // data.
        controller.pause();
        assertTrue(banner.isPaused());
        controller.resume();
        assertFalse(banner.isPaused());
        controller.pause().stop().destroy();
        assertTrue(banner.isDestroyed());
        assertNull(field(host, AdsManager.class, "launcher"));
        assertFalse(((BillingManager) field(host, AdsManager.class, "billing")).isSetupComplete());
        assertTrue(shadowOf(new BackupManager(RuntimeEnvironment.getApplication())).isDataChanged());

        // Reaches the backup agent's preference helper through private framework fields. It must
        // list exactly the time and stars files, in that order, and each file must hold the stored
        // board key.
        BackupAgent agent = Robolectric.buildBackupAgent(BackupAgent.class).create().get();
        Map<?, ?> helpers = (Map<?, ?>) field(field(agent, android.app.backup.BackupAgentHelper.class, "mDispatcher"),
                android.app.backup.BackupHelperDispatcher.class, "mHelpers");
        String[] files = (String[]) field(helpers.get(BackupAgent.PREFS_NAME),
                android.app.backup.SharedPreferencesBackupHelper.class, "mPrefGroups");
        for (String file : files) {
            SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(file, 0);
            assertTrue(file, prefs.contains(M + "0"));
        }
        assertEquals(Arrays.asList("time", "stars"), Arrays.asList(files));
    }
}
