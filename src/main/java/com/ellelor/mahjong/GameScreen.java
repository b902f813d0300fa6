package com.ellelor.mahjong;

import com.ellelor.mahjong.actors.BalloonGroup;
import com.ellelor.mahjong.data.IconSetData;
import com.ellelor.mahjong.data.LevelData;
import com.ellelor.mahjong.data.ModuleData;
import com.ellelor.mahjong.level.LevelListScreen;
import com.ellelor.mahjong.level.LevelScreen;
import com.ellelor.mahjong.level.LoadingScreen;
import com.ellelor.mahjong.level.ModuleListScreen;
import com.badlogic.gdx.f;
import com.badlogic.gdx.graphics.g2d.h;
import com.badlogic.gdx.j;
import com.badlogic.gdx.k;
import com.badlogic.gdx.o;
import com.google.a.g;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Owns the four screens and turns every listener callback into a screen change. All changes go
 * through fadeToScreen, so the host is always told whether a game or a menu is about to show.
 */
public class GameScreen extends f implements LevelScreen.GameListener, LoadingScreen.LoadingListener,
        LevelListScreen.LevelListener, ModuleListScreen.ModuleListener {

    private LoadingScreen mainMenu;
    private ModuleListScreen levelSelectScreen;
    private LevelListScreen moduleScreen;
    private LevelScreen gameScreen;
    private BalloonGroup hud;

    private com.google.a.f gson = new g().a();
    private MahjongAssets assets = new MahjongAssets();

    private h batch = null;
    private com.badlogic.gdx.utils.c.a viewport = new com.badlogic.gdx.utils.c.a(320, 480, 1600, 960);
    private com.badlogic.gdx.scenes.scene2d.h stage = null;

    private ModuleData[] modules = null;
    private GameHost host = null;

    /**
     * The host receives this instance while every screen field and the stage are still null.
     */
    public GameScreen(GameHost host) {
        super();
        this.host = host;
        host.setGame(this);
    }

    @Override
    public void a() {
        // initialize
        assets.load();
        batch = new h();
        stage = new com.badlogic.gdx.scenes.scene2d.h(viewport, batch);
        com.badlogic.gdx.g.d.a(stage);

        hud = new BalloonGroup(assets.getAtlas(), 10);

        // add backkey handler
        com.badlogic.gdx.g.a.a(0);
        // Order matters: the back-key handler is added before the stage, so it gets each key
        // first.
        k inputMultiplexer = new k();
        com.badlogic.gdx.g.d.a(inputMultiplexer);
        inputMultiplexer.a(new BackKeyHandler());
        inputMultiplexer.a(stage);

        // load manifest
        {
            // Reset first so that a failed read leaves modules null, not stale. Only
            // UnsupportedEncodingException is caught. In that case modules stays null and is still
            // passed to setModules below.
            modules = null;
            InputStream is = null;
            try {
                is = com.badlogic.gdx.g.e.b("leveldata/manifest.json").b();
                com.google.a.d.a reader = new com.google.a.d.a(new InputStreamReader(is, "UTF-8"));
                modules = gson.a(reader, ModuleData[].class);
            } catch (UnsupportedEncodingException e) {
                com.badlogic.gdx.g.a.b("mahjonggame", "Unable to load level JSON blob");
            } finally {
                if (is != null) {
                    try {
                        // A failure to close is ignored, because the array has already been
                        // parsed.
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        mainMenu = new LoadingScreen(stage, this);
        // Both list screens re-add the shared hud at child index 1 of the stage root each time g_
        // runs, after the base class has run. So one BalloonGroup instance moves between them.
        levelSelectScreen = new ModuleListScreen(assets, host, stage, this) {
            @Override
            public void g_() {
                super.g_();
                GameScreen.this.stage.m().a(1, GameScreen.this.hud);
                GameScreen.this.hud.a();
            }
        };
        moduleScreen = new LevelListScreen(assets, host, stage, this) {
            @Override
            public void g_() {
                super.g_();
                GameScreen.this.stage.m().a(1, GameScreen.this.hud);
                GameScreen.this.hud.a();
            }
        };

        gameScreen = new LevelScreen(assets, host, stage, this);

        levelSelectScreen.setModules(modules);

        b(mainMenu);
    }

    @Override
    public void a(int width, int height) {
        // The board is laid out again on every resize, even while another screen is showing.
        stage.i().a(width, height, true);
        gameScreen.layoutBoard();
    }

    @Override
    public void onStartLevel(IconSetData iconSet, LevelData level) {
        // Finds the played level by equals and starts the next one in the same LevelData array,
        // wrapping round: with 5 levels, index 4 leads to index 0. The module id comes from that
        // array and the level id from the next level. If no level matches, nothing happens.
        for (ModuleData moduleData : modules) {
            for (LevelData[] levelData : moduleData.getLevelData()) {
                for (int i = 0; i < levelData.length; ++i) {
                    if (levelData[i].equals(level)) {
                        i = (i + 1) % levelData.length;
                        LevelData nextLevel = levelData[i];
                        onLevelSelected(moduleData.getModuleId(levelData),
                                moduleData.getLevelId(nextLevel), iconSet,
                                nextLevel);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onLevelsSelected(ModuleData moduleData, LevelData[] levels) {
        moduleScreen.setData(moduleData, moduleData.getIconSetData(assets), levels);
        fadeToScreen(moduleScreen);
    }

    public void fadeToScreen(final o screen) {
        // This is false only when fading to levelSelectScreen.
        com.badlogic.gdx.g.d.a(!screen.equals(levelSelectScreen));

        hud.f();
        // The host is told before the fade starts. onGameReady follows only after the game screen
        // has been switched in, 0.4s later.
        if (screen.equals(gameScreen)) {
            host.onGameShown();
        } else {
            host.onMenuShown();
        }
        // Set back to 1f before the sequence, whatever an earlier transition left it at.
        stage.m().B().a = 1f;
        // There are two halves of 0.4s each. The first runs before the switch and the second,
        // started inside the Runnable, after it: 0.8s in all.
        com.badlogic.gdx.scenes.scene2d.a.k sequence = new com.badlogic.gdx.scenes.scene2d.a.k();
        sequence.a(com.badlogic.gdx.scenes.scene2d.a.a.b(.4f));
        sequence.a(com.badlogic.gdx.scenes.scene2d.a.a.a(new Runnable() {
            @Override
            public void run() {
                b(screen);
                stage.m().a(com.badlogic.gdx.scenes.scene2d.a.a.c(.4f));

                if (screen.equals(gameScreen)) {
                    host.onGameReady();
                }
            }
        }));
        stage.m().a(sequence);
    }

    @Override
    public void onLevelSelected(String moduleId, String levelId, IconSetData iconSet,
                                LevelData level) {
        gameScreen.initLevel(moduleId, levelId, iconSet, level);
        fadeToScreen(gameScreen);
    }

    @Override
    public boolean isPurchased(String moduleId) {
        return host.isModuleUnlocked(moduleId);
    }

    @Override
    public void b() {
        super.b();
        stage.b();
        // An opaque blue is set and cleared every frame, between stage.b() and stage.a().
        com.badlogic.gdx.g.g.glClearColor(0.01f, 0.66f, 0.96f, 1.0f);
        // GL_COLOR_BUFFER_BIT
        com.badlogic.gdx.g.g.glClear(16384);
        stage.a();
    }

    @Override
    public void purchase(String moduleId) {
        host.unlockModule(moduleId);
    }

    @Override
    public void c() {
        mainMenu.b();
        levelSelectScreen.b();
        moduleScreen.b();
        gameScreen.b();
        assets.c();
        if (batch != null)
            batch.c();
        if (stage != null)
            stage.c();
    }

    @Override
    public void onBackToModules() {
        fadeToScreen(levelSelectScreen);
    }

    @Override
    public boolean shouldShowNoAds() {
        return host.isSoundEnabled();
    }

    @Override
    public void onExit() {
        fadeToScreen(moduleScreen);
    }


    @Override
    public void onLoaded() {
        if(host.hasPendingMenu()) {
            fadeToScreen(levelSelectScreen);
        }
    }




    private class BackKeyHandler extends j {

        @Override
        public boolean a(int keycode) {
            // back key
            if (keycode == 4) {
                // On the game screen, back is always consumed. It fades to moduleScreen only when
                // canExit() allows; otherwise the game handles it.
                if (GameScreen.this.j().equals(gameScreen)) {
                    if (gameScreen.canExit()) {
                        fadeToScreen(moduleScreen);
                    } else {
                        gameScreen.handleBackKey();
                    }
                    return true;
                }
                else if(GameScreen.this.j().equals(moduleScreen)) {
                    fadeToScreen(levelSelectScreen);
                    return true;
                }
            }
            // Any other key, or back on any other screen, is left unconsumed for later handlers.
            return false;
        }
    }

}
