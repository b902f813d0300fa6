package com.ellelor.mahjong.level;

import com.ellelor.mahjong.GameHost;
import com.ellelor.mahjong.MahjongAssets;
import com.ellelor.mahjong.data.IconSetData;
import com.ellelor.mahjong.data.LevelData;
import com.ellelor.mahjong.data.ModuleData;
import com.badlogic.gdx.o;
import com.badlogic.gdx.p;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.b_2;
import com.badlogic.gdx.scenes.scene2d.h;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;

/**
 * Lists the boards of one module with their star ratings. setData supplies the module and boards;
 * until it is called, levels is empty and no boards are listed.
 */
public class LevelListScreen extends p {
    private MahjongAssets app;
    private h stage;
    private Table menuBackground;
    private Table content;
    private Table levelList;
    /**
     * Empty rather than null, so the loops in g_ run zero times before setData is called.
     */
    private LevelData[] levels = new LevelData[0];
    private IconSetData iconSet;
    private ModuleData module;

    private ScrollPane scrollPane;

    public interface LevelListener {
        void onLevelSelected(String moduleId, String levelId, IconSetData iconSet, LevelData level);
        void onBack();
        boolean shouldShowNoAds();
    }

    private LevelListener listener;

    private GameHost services;
    private TextButton noAdsButton;
    private Label progressLabel;

    private o getScreen() {
        return this;
    }

    private GameHost getServices() {
        return services;
    }

    private void purchaseNoAds() {
        services.onGameOver();
    }

    private void goBack() {
        listener.onBack();
    }

    public LevelListScreen(MahjongAssets app, GameHost services, h stage, LevelListener listener) {
        this.app = app;
        this.stage = stage;
        this.listener = listener;
        this.services = services;

        menuBackground = new Table(app.getSkin());
        menuBackground.a("menu_bg");
        menuBackground.f(true);

        content = new Table(app.getSkin());
        levelList = new Table(app.getSkin());

        TextButton backButton = new TextButton(app.getString("back"), app.getSkin(), "level_uibutton");
        backButton.P().e(0);
        backButton.a(new ClickListener() {
            @Override
            public void a(InputEvent event, float x, float y) {
                goBack();
            }
        });

        TextButton resetButton = new TextButton(app.getString("reset"), app.getSkin(), "level_uibutton");
        resetButton.P().e(0);
        resetButton.a(new ClickListener() {
            @Override
            public void a(InputEvent event, float x, float y) {
                getServices().showScreen(getScreen(), module.getModuleId(levels));
            }
        });

        noAdsButton = new TextButton(app.getString("no_ads"), app.getSkin(), "level_uibutton");
        noAdsButton.P().e(0);
        noAdsButton.a(new ClickListener() {
            @Override
            public void a(InputEvent event, float x, float y) {
                purchaseNoAds();
            }
        });

        Table progressTable = new Table();
        progressTable.d(new Image(app.getSkin(), "star_down"))
                .a(32).j(5);
        progressLabel = new Label("", app.getSkin(), "level_ui");
        progressTable.d(progressLabel);
        progressTable.S();


        content.f(true);

        Table leftSide = new Table();
        leftSide.d(progressTable).g(20).f().k();
        leftSide.d(backButton).b().i().a(1).h(5).g(20).c(30).f().k();
        leftSide.d(resetButton).b().i().a(1).h(5).g(20).c(30).f().k();
        leftSide.d(new b_2()).d().j().k();
        leftSide.d(noAdsButton).h(5).c(30).j(5).b().i().a(1).i(60).f();

        content.d(leftSide).b(100).d().j().f();

        scrollPane = new ScrollPane(levelList, app.getSkin());
        content.d(scrollPane).a(8).a().h();
    }

    /**
     * The array is kept as given and read again each time the screen is shown, so changes made to
     * it later appear on the next show.
     */
    public void setData(ModuleData module, IconSetData iconSet, LevelData[] levels) {
        this.module = module;
        this.levels = levels;
        this.iconSet = iconSet;
    }

    @Override
    public void g_() {
        super.n();

        stage.e();
        stage.b(menuBackground);
        stage.b(content);

        noAdsButton.c(listener.shouldShowNoAds());

        // Sums over every board, locked ones included. maxStars assumes at most three stars per
        // board; for example, 4 boards with 7 stars earned give "7/12".
        int totalStars = 0;
        for (int i = 0; i < levels.length; i++) {
            totalStars += services.getLevelStars(module.getModuleId(levels), module.getLevelId(levels[i]));
        }
        int maxStars = levels.length * 3;
        progressLabel.a(Integer.toString(totalStars) + "/" + Integer.toString(maxStars));

        levelList.j();
        // Counts boards from 1 in array order. It drives the board_num text and marks the final
        // entry below.
        int boardNum = 0;
        for (final LevelData level : levels) {
            boardNum++;
            final String boardString = Integer.toString(boardNum);
            final Table levelButton = new Table(app.getSkin());
            final String moduleId = module.getModuleId(levels);
            final String levelId = module.getLevelId(level);
            boolean unlocked = services.isLevelUnlocked(moduleId, levelId);
            // Locked boards get the locked style and are made untouchable, so their click listener
            // never fires. Only unlocked boards can reach onLevelSelected.
            if (!unlocked) {
                levelButton.a(Actions.a(.8f));
            }
            levelButton.a(unlocked ? "menu_select" : "menu_select_locked");
            levelButton.a(unlocked ? Touchable.enabled : Touchable.disabled);
            levelButton.d(8);

            Label boardTitle = new Label(app.formatString("board_num", boardNum), app.getSkin(), "levellist_boardtitle");
            levelButton.d(boardTitle).h(5).j(5).i().b();

            Label boardTime = new Label(services.getLevelName(moduleId, levelId), app.getSkin(), "levellist_boardtime");
            Image boardTimeIcon = new Image(app.getSkin(), "timer_black");
            boardTimeIcon.a(Scaling.fit);

            Table row = new Table();
            // Stars fill from the left. With 2 stars the first two images use star_down and the
            // third uses star_up; 0 or fewer shows all three as star_up.
            int stars = services.getLevelStars(moduleId, levelId);
            row.d(new Image(app.getSkin(), stars < 1 ? "star_up" : "star_down")).a(32);
            row.d(new Image(app.getSkin(), stars < 2 ? "star_up" : "star_down")).a(32);
            row.d(new Image(app.getSkin(), stars < 3 ? "star_up" : "star_down")).a(32).k();

            Table timeWrapper = new Table();
            timeWrapper.d(boardTimeIcon).a(16).j(5);
            timeWrapper.d(boardTime);
            row.d(timeWrapper).e().b(3);

            levelButton.d(row).f(5);

            // Sets the pressed style on press and restores menu_select on release. The super calls
            // keep ClickListener's own press tracking, which decides whether the click callback
            // fires.
            levelButton.a(new ClickListener() {
                @Override
                public boolean a(InputEvent event, float x, float y, int pointer, int button) {
                    levelButton.a("menu_select_down");
                    return super.a(event, x, y, pointer, button);
                }

                @Override
                public void a(InputEvent event, float x, float y) {
                    listener.onLevelSelected(module.getModuleId(levels), module.getLevelId(level), iconSet, level);
                }

                @Override
                public void b(InputEvent event, float x, float y, int pointer, int button) {
                    levelButton.a("menu_select");
                    super.b(event, x, y, pointer, button);
                }
            });
            levelList.d(levelButton).a(210, 64).g(5);
            // This is true only for the last board, so an empty levels array never reaches it.
            if (boardNum == levels.length) {
                levelList.i(stage.k() * .5f);
            }
            levelList.S();
        }
    }

    @Override
    public void n() {
        super.g_();
        this.g_();
    }
}
