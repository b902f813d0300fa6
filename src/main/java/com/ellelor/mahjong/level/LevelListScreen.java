/*
 * Shows one module's levels as a scrollable column of buttons next to a fixed side panel holding a
 * star total and back, reset and no-ads buttons. The constructor builds the side panel and an
 * empty list table once, and setData stores the module, icon set and level array. resume, which
 * show also calls, puts the background and content on the shared stage and rebuilds every level
 * button from the stored array, asking the host for each level's unlock state, stars and time.
 * Clicks go out through the LevelListener (level chosen, back, no-ads visibility) or straight to
 * the GameHost (reset confirmation, no-ads purchase).
 */
package com.ellelor.mahjong.level;

import com.ellelor.mahjong.GameHost;
import com.ellelor.mahjong.MahjongAssets;
import com.ellelor.mahjong.data.IconSetData;
import com.ellelor.mahjong.data.LevelData;
import com.ellelor.mahjong.data.ModuleData;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

public class LevelListScreen extends ScreenAdapter {
    private MahjongAssets assets;
    private Stage stage;
    private Table menuBackground;
    private Table content;
    private Table levelList;
    /**
     * Empty rather than null, so the loops in resume run zero times before setData is called.
     */
    private LevelData[] levels = new LevelData[0];
    private IconSetData iconSet;
    private ModuleData module;

    private ScrollPane scrollPane;

    /**
     * Callbacks to the owner: onLevelSelected receives the ids and data of a tapped unlocked
     * level, onBack the back button, and shouldShowNoAds is read on every resume to set the no-ads
     * button's visibility.
     */
    public interface LevelListener {
        void onLevelSelected(String moduleId, String levelId, IconSetData iconSet, LevelData level);
        void onBack();
        boolean shouldShowNoAds();
    }

    private LevelListener listener;

    private GameHost services;
    private TextButton noAdsButton;
    private Label progressLabel;

    /**
     * Lets the anonymous click listener below pass the screen itself, because this inside that
     * listener refers to the listener.
     */
    private Screen getScreen() {
        return this;
    }

    private GameHost getServices() {
        return services;
    }

    private void purchaseNoAds() {
        services.purchaseNoAds();
    }

    private void goBack() {
        listener.onBack();
    }

    /**
     * Builds the widget tree once; nothing is attached to the stage here, only in resume, and the
     * level list stays empty until resume fills it.
     */
    public LevelListScreen(MahjongAssets assets, GameHost services, Stage stage, LevelListener listener) {
        this.assets = assets;
        this.stage = stage;
        this.listener = listener;
        this.services = services;

        menuBackground = new Table(assets.getSkin());
        menuBackground.setBackground("menu_bg");
        menuBackground.setFillParent(true);

        content = new Table(assets.getSkin());
        levelList = new Table(assets.getSkin());

        TextButton backButton = new TextButton(assets.getString("back"), assets.getSkin(), "level_uibutton");
        backButton.defaults().minWidth(0);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                goBack();
            }
        });

        TextButton resetButton = new TextButton(assets.getString("reset"), assets.getSkin(), "level_uibutton");
        resetButton.defaults().minWidth(0);
        resetButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Sends the host this screen and a module id derived from the whole level array;
                // module is only assigned by setData, so setData must have run before this button
                // can be pressed.
                getServices().confirmReset(getScreen(), module.getModuleId(levels));
            }
        });

        noAdsButton = new TextButton(assets.getString("no_ads"), assets.getSkin(), "level_uibutton");
        noAdsButton.defaults().minWidth(0);
        noAdsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                purchaseNoAds();
            }
        });

        // Star icon plus a label whose total/max text is written in resume.
        Table progressTable = new Table();
        progressTable.add(new Image(assets.getSkin(), "star_down"))
                .size(32).padRight(5);
        progressLabel = new Label("", assets.getSkin(), "level_ui");
        progressTable.add(progressLabel);
        progressTable.row();


        content.setFillParent(true);

        // Stacked top to bottom: progress, back, reset, an empty actor that takes all spare
        // height, then no-ads, so the no-ads button sits 60 above the bottom of the 100-wide
        // column while the rest stay at the top.
        Table leftSide = new Table();
        leftSide.add(progressTable).padTop(20).top().row();
        leftSide.add(backButton).expandX().fillX().align(Align.center).padLeft(5).padTop(20).height(30).top().row();
        leftSide.add(resetButton).expandX().fillX().align(Align.center).padLeft(5).padTop(20).height(30).top().row();
        leftSide.add(new Actor()).expandY().fillY().row();
        leftSide.add(noAdsButton).padLeft(5).height(30).padRight(5).expandX().fillX().align(Align.center).padBottom(60).top();

        content.add(leftSide).width(100).expandY().fillY().top();

        scrollPane = new ScrollPane(levelList, assets.getSkin());
        content.add(scrollPane).align(Align.left).expand().fill();
    }

    /**
     * Only stores references; nothing is rebuilt until the next resume or show, so call it before
     * the screen is shown.
     */
    public void setData(ModuleData module, IconSetData iconSet, LevelData[] levels) {
        this.module = module;
        this.levels = levels;
        this.iconSet = iconSet;
    }

    @Override
    public void resume() {
        super.show();

        // Clearing removes whatever the previous screen left on the shared stage; the background
        // is added first so the content draws above it.
        stage.clear();
        stage.addActor(menuBackground);
        stage.addActor(content);

        noAdsButton.setVisible(listener.shouldShowNoAds());

        // Each level adds its stars, and maxStars assumes at most 3 per level: four levels holding
        // 3, 2, 0 and 1 stars make the label read 6/12.
        int totalStars = 0;
        for (int i = 0; i < levels.length; i++) {
            totalStars += services.getLevelStars(module.getModuleId(levels), module.getLevelId(levels[i]));
        }
        int maxStars = levels.length * 3;
        progressLabel.setText(Integer.toString(totalStars) + "/" + Integer.toString(maxStars));

        // Drops the buttons from the previous rebuild so repeated resume calls do not stack
        // duplicates.
        levelList.clearChildren();
        int boardNum = 0;
        for (final LevelData level : levels) {
            // One-based number used in the board title.
            boardNum++;
            final Table levelButton = new Table(assets.getSkin());
            final String moduleId = module.getModuleId(levels);
            final String levelId = module.getLevelId(level);
            boolean unlocked = services.isLevelUnlocked(moduleId, levelId);
            // Locked levels are dimmed to 0.8 alpha, get the locked background and are made
            // untouchable, so none of the listener methods below fire for them and touchUp's reset
            // to menu_select only ever reaches unlocked buttons.
            if (!unlocked) {
                levelButton.addAction(Actions.alpha(.8f));
            }
            levelButton.setBackground(unlocked ? "menu_select" : "menu_select_locked");
            levelButton.setTouchable(unlocked ? Touchable.enabled : Touchable.disabled);
            levelButton.align(Align.left);

            Label boardTitle = new Label(assets.formatString("board_num", boardNum), assets.getSkin(), "levellist_boardtitle");
            levelButton.add(boardTitle).padLeft(5).padRight(5).fillX().expandX();

            Label boardTime = new Label(services.getLevelTime(moduleId, levelId), assets.getSkin(), "levellist_boardtime");
            Image boardTimeIcon = new Image(assets.getSkin(), "timer_black");
            boardTimeIcon.setScaling(Scaling.fit);

            Table row = new Table();
            int stars = services.getLevelStars(moduleId, levelId);
            // Shows star_down for each earned star and star_up for the rest: 2 stars gives down,
            // down, up; 0 gives three up; 3 or more gives three down.
            row.add(new Image(assets.getSkin(), stars < 1 ? "star_up" : "star_down")).size(32);
            row.add(new Image(assets.getSkin(), stars < 2 ? "star_up" : "star_down")).size(32);
            row.add(new Image(assets.getSkin(), stars < 3 ? "star_up" : "star_down")).size(32).row();

            Table timeWrapper = new Table();
            timeWrapper.add(boardTimeIcon).size(16).padRight(5);
            timeWrapper.add(boardTime);
            // The time icon and text form a second row spanning the three star columns.
            row.add(timeWrapper).center().colspan(3);

            levelButton.add(row).pad(5);

            // touchDown swaps in the pressed background and touchUp restores the normal one;
            // clicked, which ClickListener fires only when the touch is released over the button,
            // reports the level.
            levelButton.addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    levelButton.setBackground("menu_select_down");
                    return super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    listener.onLevelSelected(module.getModuleId(levels), module.getLevelId(level), iconSet, level);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    levelButton.setBackground("menu_select");
                    super.touchUp(event, x, y, pointer, button);
                }
            });
            levelList.add(levelButton).size(210, 64).padTop(5);
            // True only on the last iteration; the bottom padding of half the stage height lets
            // the final entry scroll up away from the bottom edge.
            if (boardNum == levels.length) {
                levelList.padBottom(stage.getHeight() * .5f);
            }
            levelList.row();
        }
    }

    @Override
    public void show() {
        // Showing and resuming take the same path: both end in resume, which rebuilds the stage
        // contents.
        super.resume();
        this.resume();
    }
}
