/*
 * Acts as the libGDX Game that owns one Stage, one SpriteBatch and a fixed set of screens, and
 * switches between them when those screens call back through their listener interfaces. create
 * loads assets, sets up input, builds the screens and reads the module manifest from JSON into
 * ModuleData, which it hands to the module list before starting on the loading screen. Each screen
 * change made here goes through fadeToScreen, which fades the shared stage root out, swaps the
 * screen, fades it back in and tells the host whether a menu or the game is showing. A nested
 * input handler maps the platform back key onto the same transitions.
 */
package com.ellelor.mahjong;

import com.ellelor.mahjong.actors.BalloonGroup;
import com.ellelor.mahjong.data.IconSetData;
import com.ellelor.mahjong.data.LevelData;
import com.ellelor.mahjong.data.ModuleData;
import com.ellelor.mahjong.level.LevelListScreen;
import com.ellelor.mahjong.level.LevelScreen;
import com.ellelor.mahjong.level.LoadingScreen;
import com.ellelor.mahjong.level.ModuleListScreen;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class GameScreen extends Game implements LevelScreen.LevelListener, LoadingScreen.LoadingListener,
        LevelListScreen.LevelListener, ModuleListScreen.ModuleListener {

    private LoadingScreen loadingScreen;
    private ModuleListScreen moduleListScreen;
    private LevelListScreen levelListScreen;
    private LevelScreen levelScreen;
    private BalloonGroup balloons;

    private Gson gson = new GsonBuilder().create();
    private MahjongAssets assets = new MahjongAssets();

    private SpriteBatch batch = null;
    /**
     * The world is at least 320x480 and at most 1600x960; within those bounds the viewport extends
     * the world to fill the window without stretching it.
     */
    private ExtendViewport viewport = new ExtendViewport(320, 480, 1600, 960);
    private Stage stage = null;

    private ModuleData[] modules = null;
    private GameHost host = null;

    /**
     * Registers with the host at construction, before create runs, so the host holds the Game
     * reference from the start.
     */
    public GameScreen(GameHost host) {
        super();
        this.host = host;
        host.setGame(this);
    }

    @Override
    public void create() {
        // initialize
        assets.loadAssets();
        batch = new SpriteBatch();
        stage = new Stage(viewport, batch);
        Gdx.input.setInputProcessor(stage);

        balloons = new BalloonGroup(assets.getSkin(), 10);

        // add backkey handler
        Gdx.app.setLogLevel(Application.LOG_NONE);
        // The back-key handler is added before the stage, so it sees key events first; when it
        // returns true the stage never gets them.
        InputMultiplexer inputMultiplexer = new InputMultiplexer();
        Gdx.input.setInputProcessor(inputMultiplexer);
        inputMultiplexer.addProcessor(new BackKeyHandler());
        inputMultiplexer.addProcessor(stage);

        // load manifest
        {
            modules = null;
            InputStream is = null;
            try {
                is = Gdx.files.internal("leveldata/manifest.json").read();
                JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
                // Gson maps the top-level JSON array straight to ModuleData[], one element per
                // module.
                modules = gson.fromJson(reader, ModuleData[].class);
            } catch (UnsupportedEncodingException e) {
                Gdx.app.error("mahjonggame", "Unable to load level JSON blob");
            } finally {
                // The stream is closed in finally whether or not parsing succeeded; an error while
                // closing is ignored.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        loadingScreen = new LoadingScreen(stage, this);
        // Both list screens re-add the shared balloons at child index 1 of the stage root each time
        // resume runs, after the base class has run. So one BalloonGroup instance moves between them.
        moduleListScreen = new ModuleListScreen(assets, host, stage, this) {
            @Override
            public void resume() {
                super.resume();
                GameScreen.this.stage.getRoot().addActorAt(1, GameScreen.this.balloons);
                GameScreen.this.balloons.spawnAlongHeight();
            }
        };
        levelListScreen = new LevelListScreen(assets, host, stage, this) {
            @Override
            public void resume() {
                super.resume();
                GameScreen.this.stage.getRoot().addActorAt(1, GameScreen.this.balloons);
                GameScreen.this.balloons.spawnAlongHeight();
            }
        };

        levelScreen = new LevelScreen(assets, host, stage, this);

        // Modules are handed over before any screen is set, so the module list already has its
        // data when the loading screen later fades to it.
        moduleListScreen.setModules(modules);

        // Starts on the loading screen; its onLoaded callback decides when to move on.
        setScreen(loadingScreen);
    }

    @Override
    public void resize(int width, int height) {
        // The third argument recentres the camera on the new viewport, and the board is then laid
        // out again for the new size.
        stage.getViewport().update(width, height, true);
        levelScreen.layoutBoard();
    }

    @Override
    public void onNextLevel(IconSetData iconSet, LevelData level) {
        // Searches every module's level groups for the finished level by equals and opens the next
        // level in the same group, wrapping around: in a group of 5, finishing index 4 gives (4 +
        // 1) % 5 = 0, the first level. If no group holds the level, nothing happens.
        for (ModuleData moduleData : modules) {
            for (LevelData[] levelData : moduleData.getLevelData()) {
                for (int i = 0; i < levelData.length; ++i) {
                    if (levelData[i].equals(level)) {
                        i = (i + 1) % levelData.length;
                        LevelData nextLevel = levelData[i];
                        // The module id is looked up from the whole level group, while the level
                        // id comes from the next level itself.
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
        levelListScreen.setData(moduleData, moduleData.getIconSetData(assets), levels);
        fadeToScreen(levelListScreen);
    }

    public void fadeToScreen(final Screen screen) {
        // This is false only when fading to moduleListScreen.
        Gdx.input.setCatchBackKey(!screen.equals(moduleListScreen));

        // Balloons are detached at the start of every transition; only the two list screens'
        // resume overrides put them back.
        balloons.remove();
        if (screen.equals(levelScreen)) {
            host.onGameShown();
        } else {
            host.onMenuShown();
        }
        // Alpha is forced to 1 first, so the 0.4 s fade-out always starts from fully visible.
        stage.getRoot().getColor().a = 1f;
        SequenceAction sequence = new SequenceAction();
        sequence.addAction(Actions.fadeOut(.4f));
        // The screen swap runs inside the sequence, only after the fade-out ends, so the old
        // screen stays drawn while it fades; the new one then fades in over 0.4 s.
        sequence.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                setScreen(screen);
                stage.getRoot().addAction(Actions.fadeIn(.4f));

                // onGameReady fires only once the level screen is set, whereas onGameShown fired
                // when the fade began.
                if (screen.equals(levelScreen)) {
                    host.onGameReady();
                }
            }
        }));
        stage.getRoot().addAction(sequence);
    }

    @Override
    public void onLevelSelected(String moduleId, String levelId, IconSetData iconSet,
                                LevelData level) {
        levelScreen.initLevel(moduleId, levelId, iconSet, level);
        fadeToScreen(levelScreen);
    }

    @Override
    public boolean isPurchased(String moduleId) {
        return host.isModuleUnlocked(moduleId);
    }

    @Override
    public void render() {
        // The current screen renders first; the stage then acts and draws on top of the cleared
        // buffer.
        super.render();
        stage.act();
        // An opaque blue is set and cleared every frame, between stage.act() and stage.draw().
        Gdx.gl.glClearColor(0.01f, 0.66f, 0.96f, 1.0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.draw();
    }

    @Override
    public void purchase(String moduleId) {
        host.unlockModule(moduleId);
    }

    @Override
    public void dispose() {
        // Screens are disposed before the assets, batch and stage they were built with.
        loadingScreen.dispose();
        moduleListScreen.dispose();
        levelListScreen.dispose();
        levelScreen.dispose();
        assets.dispose();
        if (batch != null)
            batch.dispose();
        if (stage != null)
            stage.dispose();
    }

    @Override
    public void onBack() {
        fadeToScreen(moduleListScreen);
    }

    @Override
    public boolean shouldShowNoAds() {
        return host.isSoundEnabled();
    }

    @Override
    public void onExit() {
        fadeToScreen(levelListScreen);
    }


    @Override
    public void onLoaded() {
        // If setup is not complete, the game stays on the loading screen; nothing else here moves
        // it on.
        if(host.isSetupComplete()) {
            fadeToScreen(moduleListScreen);
        }
    }




    /**
     * Reacts only to the back key on the level screen and the level list screen; every other key
     * and every other screen returns false, so the stage still gets the event.
     */
    private class BackKeyHandler extends InputAdapter {

        @Override
        public boolean keyDown(int keycode) {
            if (keycode == Input.Keys.BACK) {
                // On the game screen, back is always consumed. It fades to levelListScreen only
                // when isPaused() allows; otherwise the game handles it.
                if (GameScreen.this.getScreen().equals(levelScreen)) {
                    if (levelScreen.isPaused()) {
                        fadeToScreen(levelListScreen);
                    } else {
                        levelScreen.showPauseDialog();
                    }
                    return true;
                }
                else if(GameScreen.this.getScreen().equals(levelListScreen)) {
                    fadeToScreen(moduleListScreen);
                    return true;
                }
            }
            return false;
        }
    }

}
