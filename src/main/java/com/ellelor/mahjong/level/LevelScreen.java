/*
 * Runs one Mahjong level: a HUD with pause, timer, hint and shuffle controls above a board, a
 * clock that drives a time penalty and a time-out loss, and four reusable result dialogs. The
 * screen implements the board listener and every dialog listener itself, so board events and
 * dialog buttons all come back into shared state: the paused flag, the clock and the power-up
 * counters. The paused flag stops both the clock in render and the board's act. restartLevel
 * replays the arguments of the last initLevel.
 */
package com.ellelor.mahjong.level;

import com.ellelor.mahjong.GameHost;
import com.ellelor.mahjong.MahjongAssets;
import com.ellelor.mahjong.actors.BoardGroup;
import com.ellelor.mahjong.board.BoardController;
import com.ellelor.mahjong.data.IconSetData;
import com.ellelor.mahjong.data.LevelData;
import com.ellelor.mahjong.dialog.LoseDialog;
import com.ellelor.mahjong.dialog.NoMovesDialog;
import com.ellelor.mahjong.dialog.PauseDialog;
import com.ellelor.mahjong.dialog.WinDialog;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class LevelScreen extends ScreenAdapter implements BoardController.BoardListener, LoseDialog.LoseListener, NoMovesDialog.NoMovesListener, PauseDialog.PauseListener, WinDialog.WinListener {

    private MahjongAssets resources = null;
    private Stage stage = null;
    private LevelListener listener = null;
    private BoardGroup boardGroup = null;
    private BoardController board = null;
    private Label timerLabel = null;
    private LevelData levelData = null;
    private IconSetData iconSet;

    private boolean paused = false;
    private String moduleId;
    private String levelId;
    /**
     * Holds the part of a second not yet counted into seconds, carried between frames so short
     * deltas still add up.
     */
    private float tickAccumulator = 0;
    private int minutes = 0, seconds = 0;
    /**
     * penaltyApplied and powerUpConsumed each let powerUpsLeft drop by at most one per level, so
     * from a start of 3 the reported score is 1, 2 or 3.
     */
    private boolean penaltyApplied = false;
    private boolean powerUpConsumed = false;
    private int powerUpsLeft;
    private GameHost host;

    private Table root;
    private Table background;

    private PauseDialog pauseDialog;
    private WinDialog winDialog;
    private LoseDialog loseDialog;
    private NoMovesDialog noMovesDialog;

    public LevelScreen(MahjongAssets resources, GameHost host, Stage stage, LevelListener listener) {

        this.resources = resources;
        this.stage = stage;
        this.listener = listener;
        this.host = host;

        root = new Table(resources.getSkin());
        background = new Table(resources.getSkin());

        background.setFillParent(true);
        root.setFillParent(true);

        Table hudRoot = new Table(resources.getSkin());

        // While paused, the board group skips super.act(delta), in step with the timer in render(delta)
        // below.
        boardGroup = new BoardGroup() {
            @Override
            public void act(float delta) {
                if (!LevelScreen.this.isPaused()) super.act(delta);
            }
        };

        board = new BoardController(resources, boardGroup, this);

        background.setBackground(resources.getSkin().getTiledDrawable("bg_0"));

        // The dialogs are built once here and reused for every level, and their buttons call back
        // into this screen.
        pauseDialog = new PauseDialog(this, resources);
        winDialog = new WinDialog(this, resources);
        loseDialog = new LoseDialog(this, resources);
        noMovesDialog = new NoMovesDialog(this, resources);

        /*
        HUD and controls
         */

        final TextButton pauseButton = new TextButton(resources.getString("pause"), getSkin(), "level_uibutton");
        pauseButton.defaults().minWidth(0);
        hudRoot.top().left().pad(5);
        hudRoot.add(pauseButton).padRight(5).width(80).height(30).fillX();
        pauseButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                showPauseDialog();
            }
        });

        Table timerGroup = new Table(resources.getSkin());
        timerGroup.add(new Image(resources.getSkin(), "timer")).size(16).padRight(5);
        timerGroup.add(timerLabel = new Label("00:00", resources.getSkin(), "level_uitimertxt")).left().width(50);
        timerLabel.setAlignment(Align.left);
        hudRoot.add(timerGroup).expandY();

        final TextButton hintButton = new TextButton(resources.getString("hint"), getSkin(), "level_uibutton");
        hintButton.defaults().minWidth(0);
        hudRoot.add(hintButton).padLeft(5).width(60).height(30).padRight(5).fillX();
        hintButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // Hint and shuffle share the single powerUpConsumed flag, so either one clears the
                // no-hints star; the board action still runs after the power-up is spent.
                consumePowerUp();
                board.showHint();
            }
        });

        final TextButton shuffleButton = new TextButton(resources.getString("shuffle"), getSkin(), "level_uibutton");
        shuffleButton.defaults().minWidth(0);
        hudRoot.add(shuffleButton).width(80).height(30).fillX();
        shuffleButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                consumePowerUp();
                board.restoreBoard();
            }
        });

        hudRoot.row();

        root.top();
        // The HUD is one row at the top of root, capped at 320 wide, and layoutBoard takes root's
        // preferred height out of the board area.
        root.add(hudRoot).width(320);
    }

    private void showLoseDialog() {
        paused = true;
        // Setting paused first stops render from checking the lose condition on later frames, so
        // the dialog is shown once.
        loseDialog.showWithAnimation(this.getStage());
    }

    private void exitToMenu() {
        listener.onExit();
    }

    private LevelData getLevelData() {
        return levelData;
    }

    private void consumePowerUp() {
        if(!powerUpConsumed) {
            powerUpConsumed = true;
            powerUpsLeft--;
        }
    }

    /**
     * render calls this once the clock reaches three minutes, and the flag keeps it to a single
     * deduction.
     */
    private void applyTimePenalty() {
        if(!penaltyApplied) {
            penaltyApplied = true;
            powerUpsLeft--;
        }
    }

    private Skin getSkin() {
        return resources.getSkin();
    }

    private Stage getStage() {
        return stage;
    }

    @Override
    public void onBoardCleared() {
        showWinDialog();
    }

    @Override
    public void render(float delta) {

        // While paused the clock stands still, but the label below is still refreshed.
        if(!paused) {

            // For example, with 0.9 stored and a delta of 0.25, the sum 1.15 adds one second and
            // leaves 0.15; a long frame of 2.3 adds two seconds at once.
            tickAccumulator += delta;
            while(tickAccumulator >= 1.0f) {
                tickAccumulator -= 1.0f;
                seconds++;
            }
            // For example, 59 seconds plus a 2-second frame gives 61, which becomes 1 second and
            // one more minute.
            while(seconds >= 60) {
                seconds -= 60;
                minutes++;
            }

            // At ten minutes the level is lost; from three minutes up to that point the penalty is
            // taken once, and penaltyApplied keeps the else branch from repeating it.
            if(minutes >= 10 && seconds >= 0) {
                showLoseDialog();
            }
            else if(!penaltyApplied && minutes >= 3 && seconds >= 0) {
                applyTimePenalty();
            }
        }
        timerLabel.setText(String.format("%02d:%02d", minutes, seconds));
        super.render(delta);
    }

    /**
     * Resets the clock, the pause state and the power-up counters for a fresh level, then
     * repositions the board; restartLevel calls this with the stored values.
     */
    public void initLevel(final String moduleId, final String levelId, final IconSetData iconSet, final LevelData levelData) {
        this.levelData = levelData;
        this.iconSet = iconSet;
        this.moduleId = moduleId;
        this.levelId = levelId;

        board.setLevel(iconSet, levelData);
        this.tickAccumulator = 0;
        this.minutes = 0;
        this.seconds = 0;
        this.timerLabel.setText("00:00");
        this.paused = false;
        this.powerUpsLeft = 3;
        this.penaltyApplied = false;
        this.powerUpConsumed = false;
        layoutBoard();
    }

    public interface LevelListener {
        void onNextLevel(IconSetData iconSet, LevelData levelData);
        void onExit();
    }

    /**
     * Shared by all four dialogs, since their onRestart signatures are the same.
     */
    @Override
    public void onRestart() {
        restartLevel();
    }

    @Override
    public void onHome() {
        exitToMenu();
    }

    @Override
    public void onShuffle() {
        board.restoreBoard();
        paused = false;
    }

    @Override
    public void onNoMovesLeft() {
        paused = true;
        noMovesDialog.showWithAnimation(this.getStage());
    }

    @Override
    public void onResume() {
        resume();
    }

    @Override
    public void onNextLevel() {

        // Passes the current icon set and level data on, and leaves the choice of the next level
        // to the listener.
        listener.onNextLevel(iconSet, getLevelData());
    }

    /**
     * Does nothing before the first initLevel. For a width of 8, the board spans 8*34+3 = 275, and
     * with stage.getWidth() of 320 the offset is (320-275)*0.5 = 22.5.
     */
    public void layoutBoard() {
        if(levelData != null) {
            boardGroup.setX((stage.getWidth() - (levelData.getWidth() * 34 + 3)) * 0.5f);
            // Y also subtracts the HUD height before centering: a height of 8 spans 8*46+3 = 371,
            // so a stage height of 480 with a HUD of 40 gives (480-40-371)*0.5 = 34.5.
            boardGroup.setY((stage.getHeight() - root.getPrefHeight() - (levelData.getHeight() * 46 + 3)) * 0.5f);
            root.invalidate();
        }
    }

    public void showPauseDialog() {
        paused = true;
        pauseDialog.showWithAnimation(this.getStage());
    }

    public void restartLevel() {
        initLevel(moduleId, levelId, iconSet, getLevelData());
    }

    public void resume() {
        paused = false;
    }

    public void showWinDialog() {
        paused = true;
        // The score is reported before showWin, so both read the same timer text; hintless means
        // no power-up was used, and intime means no penalty was taken.
        host.reportLevelScore(moduleId, levelId, powerUpsLeft, timerLabel.getText().toString());
        winDialog.showWin(this.getStage(), timerLabel.getText().toString(), !powerUpConsumed, !penaltyApplied);
    }

    @Override
    public void show() {
        super.show();
        // Clearing removes every actor left on the stage, including open dialogs; the actors are
        // then added back to front: background, board, HUD.
        stage.clear();
        stage.addActor(background);
        stage.addActor(boardGroup);
        stage.addActor(root);
    }

    @Override
    public void pause() {
        super.pause();
        // Only prompts when the level is not already paused and no actions are queued on the stage
        // root.
        if(!paused && getStage().getRoot().getActions().size == 0) {
            showPauseDialog();
        }
    }

    public boolean isPaused() {
        return paused;
    }

}
