package com.ellelor.mahjong.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its Android host would and shows the game until the window is closed. Not a
 * test: the README's start command runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        new GameWindow().run(0);
    }
}
