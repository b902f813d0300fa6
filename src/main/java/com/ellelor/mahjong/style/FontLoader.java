/*
 * Builds a FreeType font from a key such as "bold_24_outline" and registers it in the skin under
 * that same key. The first part of the key picks the Roboto file and the second sets the pixel
 * size. The words "outline" or "shadow" may appear anywhere in the key.
 */
package com.ellelor.mahjong.style;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class FontLoader {


    public static void loadFont(String fontinfo, Skin skin) {
        String[] codes = fontinfo.split("_");
        // Keys with fewer than two parts are ignored, and a size that is not a number makes
        // parseInt throw NumberFormatException.
        if (codes.length < 2) return;

        String typecode = codes[0];
        int fontsize = Integer.parseInt(codes[1]);
        boolean outline = false, shadow = false;

        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals("outline")) outline = true;
            if (codes[i].equals("shadow")) shadow = true;
        }

        // An unknown type code matches no entry, so nothing is added to the skin; for example,
        // "reg_16_shadow" picks REGULAR at size 16 with a shadow offset by 5 pixels on each axis.
        for (FontType ft : FontType.values()) {
            if (!ft.code.equals(typecode)) continue;

            FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal(ft.path));
            FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();

            parameter.genMipMaps = true;
            parameter.minFilter = Texture.TextureFilter.Linear;
            parameter.magFilter = Texture.TextureFilter.Linear;
            parameter.size = fontsize;
            parameter.color = Color.WHITE;

            if (shadow) {
                parameter.shadowColor = Color.valueOf("00000040");
                parameter.shadowOffsetX = 5;
                parameter.shadowOffsetY = 5;
            }

            if(outline) {
                parameter.borderColor = Color.BLACK;
                parameter.borderWidth = 1f;
            }

            BitmapFont font = generator.generateFont(parameter);
            skin.add(fontinfo, font, BitmapFont.class);
            // The generated font keeps its own textures, so the generator can be released once the
            // font is in the skin.
            generator.dispose();
            break;
        }
    }

    public enum FontType {
        BOLD ("bold", "fonts/Roboto-Bold.ttf"),
        REGULAR ("reg", "fonts/Roboto-Regular.ttf");

        public String code, path;

        FontType(String _code, String _path) {
            this.code = _code;
            this.path = _path;
        }
    }
}
