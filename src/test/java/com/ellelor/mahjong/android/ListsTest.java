/*
 * Drives the module list and level list screens through GameWindow taps and checks what they show:
 * star totals read from the stored preferences, locks and purchase requests for entries not yet
 * bought, the host buttons for policy, terms, ad removal and consent, and board unlocking, reset
 * and back navigation. Each test seeds the stars and time preferences before it builds the window.
 * It then chains when steps that pair a condition on the screen with the taps and assertions to
 * make at that point.
 */
package com.ellelor.mahjong.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.b.a.a.a.c;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.ellelor.mahjong.actors.BalloonGroup;
import com.ellelor.mahjong.level.LevelListScreen;
import com.ellelor.mahjong.level.ModuleListScreen;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.DebugGeography;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    private static final String FREE = "leveldata/free.json";
    private static final String EXTRA_SKU = "com.ellelor.mahjong.android.extra";
    private static final String REMOVE_ADS = "com.ellelor.mahjong.android.removeads";

    /**
     * JUnit runs this after every test in the class, failed ones included.
     */
    @After
    public void forgetPurchases() {
        c.clearOwned();
    }

    /** The table of a list entry, found by its title. */
    private static Group entry(GameWindow window, String title) {
        // The title label sits inside the entry's table, so its parent is the whole entry. The
        // tests read the table's first child as the lock and, on level lists, its second child as
        // the star group. The call throws a NullPointerException if no label has this title.
        return window.label(title).getParent();
    }

    @Test
    public void moduleListShowsEachLevelFileWithItsStarsLocksWhatIsNotBoughtAndHidesWhatNeedsNoAsking() {
        // Board keys are the level file path plus a zero-based board index. Stars of 3 + 2 on the
        // first two boards of the free file give the 5 in 5/9 checked below, and the second file
        // starts at 0/6.
        GameWindow.prefs("stars").edit().putInt(FREE + "0", 3).putInt(FREE + "1", 2).commit();
        GameWindow window = new GameWindow();
        ShadowActivity activity = shadowOf(window.launcher);
        window.when(() -> window.ready(ModuleListScreen.class) && window.label("Level 2") != null, () -> {
            assertNotNull(window.label("5/9"));
            assertNotNull(window.label("0/6"));
            // The first child is hidden for Level 1 and shown for Level 2, the entry that has not
            // been bought.
            assertFalse(entry(window, "Level 1").getChildren().first().isVisible());
            assertTrue(entry(window, "Level 2").getChildren().first().isVisible());
            // The module list leaves the back key to the system, unlike the level list checked
            // further on.
            assertFalse(Gdx.input.isCatchKey(Input.Keys.BACK));
            // The second child of the stage root must be a balloon group that already holds
            // balloons.
            Actor balloons = window.stage().getRoot().getChildren().get(1);
            assertTrue(balloons instanceof BalloonGroup && ((Group) balloons).hasChildren());

            // Tapping the locked entry starts the purchase flow for the extra SKU and keeps the
            // module list on screen.
            window.tap(window.label("Level 2"));
            Intent purchase = activity.getNextStartedActivityForResult().intent;
            assertEquals(EXTRA_SKU, purchase.getStringExtra(c.EXTRA_SKU));
            assertTrue(window.game.getScreen() instanceof ModuleListScreen);

            // With the location set outside the EEA, a resume rebuilds the host buttons: No ads
            // stays and Ad consent goes away.
            ConsentInformation.getInstance(window.launcher).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA);
            window.game.resume();
            assertNotNull(window.label("No ads"));
            assertNull(window.label("Ad consent"));

            // Once both SKUs are passed to c.markOwned, the next resume must show Level 2 without
            // its lock and drop the No ads button, which the following step checks.
            c.markOwned(EXTRA_SKU);
            c.markOwned(REMOVE_ADS);
            window.game.resume();
        }).when(() -> true, () -> {
            // This step has an always-true condition, so it simply runs on a later turn, after the
            // resume has rebuilt the list.
            assertFalse(entry(window, "Level 2").getChildren().first().isVisible());
            assertNull(window.label("No ads"));
            window.tap(window.label("Level 2"));
        }).when(() -> window.ready(LevelListScreen.class), () -> {
            // The level list catches the back key itself, and Level 2 lists a Board 2 but no Board
            // 3.
            assertTrue(Gdx.input.isCatchKey(Input.Keys.BACK));
            assertNotNull(window.label("Board 2"));
            assertNull(window.label("Board 3"));
        }).run(15);
    }

    @Test
    public void hostButtonsOpenThePolicyAndTermsStartTheAdRemovalPurchaseAndShowTheConsentForm() {
        GameWindow window = new GameWindow();
        ShadowActivity activity = shadowOf(window.launcher);
        window.when(() -> window.ready(ModuleListScreen.class) && window.label("Ad consent") != null, () -> {
            // Discards any activity started earlier, so the next read returns the one that the
            // policy tap starts.
            activity.getNextStartedActivity();
            window.tap(window.label("Privacy policy"));
            Intent privacy = activity.getNextStartedActivity();
            // Both links open as ACTION_VIEW intents whose data is the URL from the app's string
            // resources.
            assertEquals(Intent.ACTION_VIEW, privacy.getAction());
            assertEquals(window.launcher.getString(R.string.privacy_url), privacy.getDataString());
            window.tap(window.label("Terms of service"));
            assertEquals(window.launcher.getString(R.string.tos_url), activity.getNextStartedActivity().getDataString());
            // No ads starts the purchase flow for the ad removal SKU.
            window.tap(window.label("No ads"));
            assertEquals(REMOVE_ADS, activity.getNextStartedActivityForResult().intent.getStringExtra(c.EXTRA_SKU));
            // Clearing earlier dialogs makes the next step fire only on the dialog that the Ad
            // consent tap opens.
            ShadowAlertDialog.reset();
            window.tap(window.label("Ad consent"));
        }).when(() -> ShadowAlertDialog.getLatestAlertDialog() != null, () -> {
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        }).run(15);
    }

    @Test
    public void levelListShowsStarsAndTimesUnlocksInTurnGoesBackAndResets() {
        // Board 1 starts with 2 stars and a best time of 0:41, so the list must total 2/9 and show
        // two star_down images followed by one star_up.
        GameWindow.prefs("stars").edit().putInt(FREE + "0", 2).commit();
        GameWindow.prefs("time").edit().putString(FREE + "0", "0:41").commit();
        GameWindow window = new GameWindow();
        window.when(() -> window.ready(ModuleListScreen.class) && window.label("Level 1") != null,
                () -> window.tap(window.label("Level 1")))
                .when(() -> window.ready(LevelListScreen.class), () -> {
                    assertNotNull(window.label("2/9"));
                    Group stars = (Group) entry(window, "Board 1").getChildren().get(1);
                    assertTrue(window.shows(stars.getChildren().get(0), "star_down"));
                    assertTrue(window.shows(stars.getChildren().get(1), "star_down"));
                    assertTrue(window.shows(stars.getChildren().get(2), "star_up"));
                    assertNotNull(window.label("0:41"));
                    // Board 2 can be tapped because Board 1 has stars, while Board 3 stays
                    // disabled because Board 2 has none.
                    assertEquals(Touchable.enabled, entry(window, "Board 2").getTouchable());
                    assertEquals(Touchable.disabled, entry(window, "Board 3").getTouchable());
                    window.tap(window.label("Reset"));
                    // The Reset tap opens a confirmation dialog, and its positive button clears
                    // the file's results.
                    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                })
                .when(() -> window.label("0/9") != null, () -> {
                    // The defaults of -1 and null prove that the reset wrote 0 and the --:--
                    // placeholder instead of removing the keys. Waiting for 0/9 first lets the
                    // list rebuild before these are read.
                    assertEquals(0, GameWindow.prefs("stars").getInt(FREE + "0", -1));
                    assertEquals("--:--", GameWindow.prefs("time").getString(FREE + "0", null));
                    assertEquals(Touchable.disabled, entry(window, "Board 2").getTouchable());
                    // Back returns to the module list. The remaining steps open Level 1 again and
                    // leave it with the back key, which must also lead to the module list.
                    window.tap(window.label("Back"));
                })
                .when(() -> window.ready(ModuleListScreen.class), () -> window.tap(window.label("Level 1")))
                .when(() -> window.ready(LevelListScreen.class), () -> Gdx.input.getInputProcessor().keyDown(Input.Keys.BACK))
                .when(() -> window.ready(ModuleListScreen.class), () -> { })
                .run(20);
    }
}
