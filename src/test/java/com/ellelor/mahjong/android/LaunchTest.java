/*
 * Launches the game window and checks its first screens: a Loading label must appear at some
 * point, and later the module list must be the current screen with entries for both Level 1 and
 * Level 2.
 */
package com.ellelor.mahjong.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ellelor.mahjong.level.ModuleListScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void startsWithLoadingThenShowsTheModuleList() {
        GameWindow window = new GameWindow();
        // The one-slot array lets the lambda record that Loading was seen, and the assertion after
        // run reads it.
        boolean[] sawLoading = new boolean[1];
        window.when(() -> window.label("Loading") != null, () -> sawLoading[0] = true)
                .when(() -> window.game.getScreen() instanceof ModuleListScreen && window.label("Level 2") != null, () -> {
                    assertNotNull(window.label("Level 1"));
                })
                .run(10);
        assertTrue(sawLoading[0]);
    }
}
