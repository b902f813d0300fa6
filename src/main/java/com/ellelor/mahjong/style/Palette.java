/*
 * Shared color constants, most of them parsed from hex strings when the class loads; GRAY is the
 * same Color object as the library's Color.DARK_GRAY.
 */
package com.ellelor.mahjong.style;

import com.badlogic.gdx.graphics.Color;

public class Palette {
    public static final Color ANTIQUE_WHITE = Color.valueOf("FAEBD7");
    public static final Color AQUAMARINE = Color.valueOf("66cdaa");
    public static final Color YELLOW_OVERLAY = Color.valueOf("ffff00f0");
    public static final Color GRAY = Color.DARK_GRAY;
    public static final Color BLACK_OVERLAY = Color.valueOf("000000a0");
    public static final Color SHADOW_OVERLAY = Color.valueOf("00000070");
}
