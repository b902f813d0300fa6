/*
 * Plays boards from the first level file through GameWindow and checks the rules of a game:
 * matching and selection, dealing an odd board, hints and shuffles, the star and time limits, the
 * no-moves dialog, and the pause dialog together with the banner's visibility. Each test opens a
 * board with openBoard. It then chains steps that tap tiles or labels, feed frame times to render,
 * and read the stored stars and times once the game is over.
 */
package com.ellelor.mahjong.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.ellelor.mahjong.actors.TileActor;
import com.ellelor.mahjong.data.LevelData;
import com.ellelor.mahjong.level.LevelListScreen;
import com.ellelor.mahjong.level.LevelScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    private static final String FREE = "leveldata/free.json";
    /**
     * JUnit builds a new instance for each test, so every test gets a fresh window.
     */
    private final GameWindow window = new GameWindow();

    private LevelScreen level() {
        return (LevelScreen) window.game.getScreen();
    }

    /** Taps every pair on the board, one after another. */
    private void clearBoard() {
        // Grouping by tile name pairs up the tiles. clearBoard taps only the first two tiles of
        // each group, so it clears the board only when every name occurs exactly twice.
        Map<String, List<TileActor>> pairs = window.tiles().stream().collect(Collectors.groupingBy(TileActor::getTileName));
        for (List<TileActor> pair : pairs.values()) {
            window.tapTile(pair.get(0));
            window.tapTile(pair.get(1));
        }
    }

    private static Map<String, Integer> counts(List<TileActor> tiles) {
        Map<String, Integer> counts = new HashMap<>();
        // merge adds 1 per tile, so two red tiles and one blue tile give red=2 and blue=1.
        for (TileActor tile : tiles) counts.merge(tile.getTileName(), 1, Integer::sum);
        return counts;
    }

    @Test
    public void clearingABoardWinsKeepsTheResultAndNextStartsTheNextBoard() {
        String[] time = new String[1];
        // Board 1 is cleared in one pass, and the win dialog's Next button then leads on.
        window.openBoard("Level 1", "Board 1")
                .when(() -> true, this::clearBoard)
                .when(() -> window.dialogButton("Next") != null, () -> {
                    // The stored best time for Board 1 must also appear as a label on screen.
                    time[0] = GameWindow.prefs("time").getString(FREE + "0", null);
                    assertNotNull(window.label(time[0]));
                    // Next must open the following board, which the next step expects to be dealt
                    // with 10 tiles.
                    window.tap(window.dialogButton("Next"));
                })
                .when(() -> window.ready(LevelScreen.class) && !level().isPaused(),
                        () -> assertEquals(10, window.tiles().size()))
                .run(20);
        // A win with no hint keeps all 3 stars. The time matches 00:0 plus one digit, so the
        // stored time is under ten seconds.
        assertEquals(3, GameWindow.prefs("stars").getInt(FREE + "0", 0));
        assertTrue(time[0].matches("00:0\\d"));
    }

    @Test
    public void aSecondTileOfTheSameIconMatchesAnotherTakesTheSelectionTheSameDeselects() {
        window.openBoard("Level 1", "Board 1").when(() -> true, () -> {
            List<TileActor> tiles = window.tiles();
            // a is the first tile, match has the same name, and other has a different name.
            TileActor a = tiles.get(0);
            TileActor match = tiles.stream().filter(t -> t != a && t.sameName(a)).findFirst().get();
            TileActor other = tiles.stream().filter(t -> !t.sameName(a)).findFirst().get();
            // Tapping a selects it and tapping it again deselects it. Tapping a tile of another
            // name moves the selection to that tile.
            window.tapTile(a);
            assertTrue(window.isSelected(a));
            window.tapTile(a);
            assertFalse(window.isSelected(a));
            window.tapTile(a);
            window.tapTile(other);
            assertFalse(window.isSelected(a));
            assertTrue(window.isSelected(other));
            // a and its match clear each other: the 4 tiles of Board 1 drop to 2, and a is no
            // longer among them.
            window.tapTile(a);
            window.tapTile(match);
            assertEquals(2, window.tiles().size());
            assertFalse(window.tiles().contains(a));
        }).run(15);
    }

    @Test
    public void anOddBoardIsDealtInPairsWithOneTileStackedAndOnlyTheTopOneFree() {
        // One star on each of the first two boards makes Board 3 playable.
        GameWindow.prefs("stars").edit().putInt(FREE + "0", 1).putInt(FREE + "1", 1).commit();
        window.openBoard("Level 1", "Board 3").when(() -> true, () -> {
            List<TileActor> tiles = window.tiles();
            assertEquals(12, tiles.size());
            // Every name occurs an even number of times, so the 12 tiles are still dealt in pairs.
            assertTrue(counts(tiles).values().stream().allMatch(n -> n % 2 == 0));
            // A tile that shares its position with another tile is stacked. Exactly two such tiles
            // must exist, and only the one on the higher layer is touchable, while every unstacked
            // tile is touchable.
            List<TileActor> stacked = tiles.stream().filter(t -> tiles.stream().anyMatch(o -> o != t && o.samePosition(t)))
                    .collect(Collectors.toList());
            assertEquals(2, stacked.size());
            TileActor top = stacked.get(0).layer > stacked.get(1).layer ? stacked.get(0) : stacked.get(1);
            for (TileActor tile : tiles) {
                assertEquals(tile == top || !stacked.contains(tile) ? Touchable.enabled : Touchable.disabled, tile.getTouchable());
            }
            // The same board with its last row one shorter instead of ending in 0
            ((LevelData) GameWindow.field(level(), LevelScreen.class, "levelData")).board.get(2).remove(3);
            // restartLevel deals again from the edited data, and that deal must still hold 12
            // tiles.
            level().restartLevel();
            assertEquals(12, window.tiles().size());
        }).run(15);
    }

    @Test
    public void hintMarksOnePairAndOnlyTheFirstHintOrShuffleCostsAStar() {
        window.openBoard("Level 1", "Board 1").when(() -> true, () -> {
            // A hint marks exactly two tiles that have the same name.
            window.tap(window.label("Hint"));
            List<TileActor> hinted = window.tiles().stream().filter(TileActor::isHinted).collect(Collectors.toList());
            assertEquals(2, hinted.size());
            assertTrue(hinted.get(0).sameName(hinted.get(1)));
            Map<String, Integer> before = counts(window.tiles());
            List<TileActor> old = window.tiles();
            // Shuffle keeps the count of each name but replaces every tile actor, so none of the
            // old actors remain on the board.
            window.tap(window.label("Shuffle"));
            assertEquals(before, counts(window.tiles()));
            assertTrue(window.tiles().stream().noneMatch(old::contains));
            // The second hint comes after the shuffle. The next step waits until no tile has
            // actions left before it clears the board.
            window.tap(window.label("Hint"));
        }).when(() -> window.tiles().stream().noneMatch(TileActor::hasActions), this::clearBoard)
                .when(() -> window.dialogButton("Next") != null, () -> { })
                .run(20);
        // The hint, the shuffle and the second hint together cost a single star: 3 - 1 = 2.
        assertEquals(2, GameWindow.prefs("stars").getInt(FREE + "0", 0));
    }

    @Test
    public void theTimeStarIsLostAtThreeMinutesAndTheGameIsLostAtTen() {
        window.openBoard("Level 1", "Board 1").when(() -> true, () -> {
            // render takes the frame time in seconds, so 179 + 1 = 180 seconds shows 03:00.
            // Clearing the board after that point is still a win.
            level().render(179);
            level().render(1);
            assertNotNull(window.label("03:00"));
            clearBoard();
        }).when(() -> window.dialogButton("Restart") != null, () -> {
            // Because the win came after 03:00, only 2 stars are kept, and the dialog offers
            // Restart.
            assertEquals(2, GameWindow.prefs("stars").getInt(FREE + "0", 0));
            window.tap(window.dialogButton("Restart"));
        }).when(() -> window.label("00:00") != null && !level().isPaused(), () -> {
            // After Restart the clock reads 00:00 and runs again. After 599 seconds there is no
            // Time is up label, and one more second, 600 in all, ends the game with a dialog
            // offering Try again and Home. Home returns to the level list.
            level().render(599);
            assertNull(window.label("Time is up"));
            level().render(1);
        }).when(() -> window.dialogButton("Try again") != null, () -> window.tap(window.dialogButton("Home")))
                .when(() -> window.ready(LevelListScreen.class), () -> { })
                .run(20);
    }

    @Test
    public void noMovesLeftShowsItsDialog() {
        window.openBoard("Level 1", "Board 1").when(() -> true, () -> {
            List<TileActor> tiles = window.tiles();
            // Renaming the four tiles leaves one red pair and two unmatched names. Once the reds
            // are matched no move is left, and the game pauses under a dialog with a Shuffle
            // button.
            tiles.get(0).setTileName("icon_red");
            tiles.get(1).setTileName("icon_red");
            tiles.get(2).setTileName("icon_blue");
            tiles.get(3).setTileName("icon_green");
            window.tapTile(tiles.get(0));
            window.tapTile(tiles.get(1));
        }).when(() -> window.dialogButton("Shuffle") != null, () -> assertTrue(level().isPaused())).run(15);
    }

    /** Loads the banner again: on load it shows only if a menu was shown last. */
    private com.google.android.gms.ads.AdView reloadedBanner() {
        // The banner is the second child of the main layout.
        android.view.ViewGroup layout = window.launcher.findViewById(R.id.linearlayout_main);
        com.google.android.gms.ads.AdView banner = (com.google.android.gms.ads.AdView) layout.getChildAt(1);
        banner.loadAd(null);
        return banner;
    }

    @Test
    public void pauseButtonBackKeyAndAppPauseShowThePauseDialogAndBackWhilePausedLeavesWithTheBannerForMenusOnly() {
        // Answers the dialog that is already up once the window is built, using its positive
        // button, before any board opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        com.google.android.gms.ads.AdView[] banner = new com.google.android.gms.ads.AdView[1];
        window.openBoard("Level 1", "Board 1").when(() -> true, () -> {
            // On a board the game catches the back key. The banner is reloaded while the board is
            // showing, so it must stay hidden.
            assertTrue(Gdx.input.isCatchKey(Input.Keys.BACK));
            banner[0] = reloadedBanner();
            window.tap(window.label("Pause"));
        })
                .when(() -> window.dialogButton("Resume") != null, () -> {
                    assertEquals(View.GONE, banner[0].getVisibility());
                    assertTrue(level().isPaused());
                    // Resume closes the dialog and unpauses the game. The following steps show
                    // that an app pause and the back key each bring the dialog back, and that back
                    // on the open dialog leaves for the level list, where a reload makes the
                    // banner visible.
                    window.tap(window.dialogButton("Resume"));
                    assertFalse(level().isPaused());
                })
                .when(() -> window.dialogButton("Resume") == null, () -> window.game.pause())
                .when(() -> window.dialogButton("Resume") != null, () -> window.tap(window.dialogButton("Resume")))
                .when(() -> window.dialogButton("Resume") == null, () -> Gdx.input.getInputProcessor().keyDown(Input.Keys.BACK))
                .when(() -> window.dialogButton("Resume") != null, () -> Gdx.input.getInputProcessor().keyDown(Input.Keys.BACK))
                .when(() -> window.ready(LevelListScreen.class), this::reloadedBanner)
                .when(() -> true, () -> assertEquals(View.VISIBLE, banner[0].getVisibility()))
                .run(20);
    }
}
