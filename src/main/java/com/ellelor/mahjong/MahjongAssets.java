/*
 * Loads and owns the game's shared UI resources: localized strings, a texture atlas chosen to suit
 * the screen resolution, generated tile textures, the scene2d Skin, and icon set definitions read
 * from JSON. loadAssets must run before any getter, because strings and the atlas are null until
 * then and addTileRegion writes into the atlas. The skin loads bitmap fonts lazily through
 * FontLoader the first time they are asked for. dispose releases the atlas and the skin.
 */
package com.ellelor.mahjong;

import com.ellelor.mahjong.data.IconSetData;
import com.ellelor.mahjong.style.FontLoader;
import com.ellelor.mahjong.style.Palette;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.resolvers.ResolutionFileResolver;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.I18NBundle;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class MahjongAssets implements Disposable {
    private I18NBundle strings;
    private TextureAtlas atlas = null;
    // Fonts missing from the skin are loaded on first lookup.
    private Skin skin = new Skin() {
        @Override
        public <T> T get(String s, Class<T> aClass) {
            // Only BitmapFont lookups that the skin lacks trigger FontLoader; every other type
            // goes straight to the normal Skin lookup.
            if(aClass.equals(com.badlogic.gdx.graphics.g2d.BitmapFont.class) && !super.has(s, aClass)) {
                FontLoader.loadFont(s, this);
            }
            return super.get(s, aClass);
        }
    };
    private HashMap<String, IconSetData> iconSets = new HashMap<String, IconSetData>();

    /**
     * Scales a size given for a 320-pixel-wide screen to the current width. Example: at a width of
     * 640, 3.0 becomes 6; the fraction is truncated toward zero.
     */
    public int scaleToScreen(float originalSize) {
        return (int) (originalSize * Gdx.graphics.getWidth() / 320);
    }

    public IconSetData getIconSet(String id) {
        return iconSets.get(id);
    }

    public String formatString(String key, Object... args) {
        return strings.format(key, args);
    }

    /**
     * Strings come first and the atlas must exist before the generated regions are added. The
     * regions are in turn added to the skin before skin.json is loaded, so the skin can refer to
     * them by name.
     */
    public void loadAssets() {
        strings = I18NBundle.createBundle(Gdx.files.internal("i18n/strings"));

        // ResolutionFileResolver looks up the atlas in the folder named by the suffix of the
        // listed resolution that best fits the screen.
        final ResolutionFileResolver.Resolution[] resolutions = new ResolutionFileResolver.Resolution[8];
        resolutions[0] = new ResolutionFileResolver.Resolution(240, 360, "0.75x");
        resolutions[1] = new ResolutionFileResolver.Resolution(320, 480, "1x");
        resolutions[2] = new ResolutionFileResolver.Resolution(480, 720, "1.5x");
        resolutions[3] = new ResolutionFileResolver.Resolution(640, 960, "2x");
        resolutions[4] = new ResolutionFileResolver.Resolution(960, 1440, "3x");
        resolutions[5] = new ResolutionFileResolver.Resolution(1280, 1920, "4x");
        resolutions[6] = new ResolutionFileResolver.Resolution(1600, 2400, "5x");
        resolutions[7] = new ResolutionFileResolver.Resolution(1920, 2880, "6x");
        ResolutionFileResolver textureResolver = new ResolutionFileResolver(new com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver(), resolutions);

        atlas = new TextureAtlas(textureResolver.resolve("graphics/mahjong.pack"));

        // Adds a 1x1 white region named "pixel" to the atlas.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.fillRectangle(0, 0, 1, 1);
        Texture pixel = new Texture(pixmap);
        atlas.addRegion("pixel", pixel, 0, 0, 1, 1);
        pixmap.dispose();

        addTileRegion("tile", Palette.ANTIQUE_WHITE, Palette.BLACK_OVERLAY, Palette.SHADOW_OVERLAY, Palette.GRAY);
        addTileRegion("tile_hint", Palette.YELLOW_OVERLAY, null, null, null);
        addTileRegion("tile_select", Palette.AQUAMARINE, Palette.BLACK_OVERLAY, Palette.SHADOW_OVERLAY, null);

        skin.addRegions(atlas);
        skin.load(Gdx.files.internal("skin.json"));

        InputStream istr = null;
        try {
            istr = Gdx.files.internal("iconsets.json").read();
            JsonReader jsonReader = new JsonReader(new InputStreamReader(istr, "UTF-8"));
            IconSetData[] objects = new Gson().fromJson(jsonReader, IconSetData[].class);
            // Icon sets are keyed by id; a later entry with the same id replaces an earlier one.
            for (IconSetData iconSet : objects) {
                iconSets.put(iconSet.id, iconSet);
            }
        } catch (UnsupportedEncodingException e) {
            Gdx.app.error("mahjonggame", "Unable to load icon sets JSON blob");
        } finally {
            if (istr != null) {
                try {
                    istr.close();
                } catch (IOException e) {
                }
            }
        }
    }

    // Draws a tile face with edges on its left and bottom sides and adds it to the atlas.
    public void addTileRegion(String name, Color middle, Color border1, Color border2, Color border3) {
        // Each size is scaled from 320-wide units. Example: at width 320, edgesOffset is 3 and the
        // texture is 37x49. The face is filled at x from 1+edgesOffset; it occupies the upper
        // part, and the left and bottom edgesOffset pixels stay free for the slanted edges.
        final int edgesOffset = scaleToScreen(3.0f);
        final int textureWidth = scaleToScreen(34.0f) + edgesOffset;
        final int textureHeight = scaleToScreen(46.0f) + edgesOffset;
        Pixmap pixmap = new Pixmap(textureWidth, textureHeight, Pixmap.Format.RGBA8888);

        pixmap.setColor(middle);
        pixmap.fillRectangle(1 + edgesOffset, 0, textureWidth - edgesOffset - 1, textureHeight - edgesOffset - 1);

        // Each row y draws a 45-degree line from (0, y) up to (edgesOffset, y-edgesOffset),
        // building the left edge strip; border1, when set, recolours it. Any non-null border3
        // turns on Palette.GRAY outline pixels; the colour of border3 itself is not used.
        for (int y = edgesOffset; y < textureHeight; y++) {
            pixmap.setColor(middle);
            pixmap.drawLine(0, y, edgesOffset, y - edgesOffset);
            if (border3 != null) {
                pixmap.setColor(Palette.GRAY);
                pixmap.drawLine(0, y, 0, y);
                if (y == textureHeight - 1) {
                    pixmap.drawLine(0, y, edgesOffset, y - edgesOffset);
                }
            }
            if (border1 != null) {
                pixmap.setColor(border1);
                pixmap.drawLine(0, y, edgesOffset, y - edgesOffset);
            }
        }
        // The same diagonal construction runs along the bottom row to form the bottom edge strip,
        // which border2 recolours.
        for (int x = 1; x < textureWidth - edgesOffset; x++) {
            pixmap.setColor(middle);
            pixmap.drawLine(x, textureHeight - 1, x + edgesOffset, textureHeight -1 - edgesOffset);
            if (border3 != null) {
                pixmap.setColor(Palette.GRAY);
                pixmap.drawLine(x, textureHeight - 1, x, textureHeight - 1);
                if (x == textureWidth - edgesOffset - 1) {
                    pixmap.drawLine(x, textureHeight - 1, x + edgesOffset, textureHeight -1 - edgesOffset);
                }
            }
            if (border2 != null) {
                pixmap.setColor(border2);
                pixmap.drawLine(x, textureHeight - 1, x + edgesOffset, textureHeight -1 - edgesOffset);
            }
        }
        if (border3 != null) {
            pixmap.setColor(Palette.GRAY);
            // Outlines the face rectangle in gray.
            pixmap.drawRectangle(edgesOffset, 0, textureWidth - edgesOffset, textureHeight - edgesOffset);
        }

        Texture textureRegion = new Texture(pixmap);

        // Registers the whole generated texture under name, so callers look tiles up as "tile",
        // "tile_hint" or "tile_select".
        atlas.addRegion(name, textureRegion, 0, 0, textureWidth, textureHeight);
        pixmap.dispose();
    }

    public Skin getSkin() {
        return skin;
    }

    public String getString(String key) {
        return strings.get(key);
    }

    @Override
    public void dispose() {
        if (atlas != null) {
            atlas.dispose();
        }
        skin.dispose();
    }
}
