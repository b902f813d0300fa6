/*
 * Shows the start menu: a title image over a scrollable list with one button per level group of
 * every module, followed by privacy and terms buttons and, depending on host flags, no-ads and
 * consent buttons. The constructor builds the title and an empty list once, setModules stores the
 * module array, and resume, which show also calls, attaches the tables to the shared stage and
 * rebuilds the whole list. A group whose sku is not purchased is drawn locked and its click starts
 * a purchase through the ModuleListener, while an open group's click hands the module and its
 * level array to onLevelsSelected. Each entry's draw is overridden to use computeFade's result as
 * its alpha.
 */
package com.ellelor.mahjong.level;

import com.ellelor.mahjong.GameHost;
import com.ellelor.mahjong.MahjongAssets;
import com.ellelor.mahjong.data.LevelData;
import com.ellelor.mahjong.data.ModuleData;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

public class ModuleListScreen extends ScreenAdapter {
    private MahjongAssets assets;
    private Stage stage;
    private Table menuBackground;
    private Table content;
    private Table moduleList;
    /**
     * Empty by default, so a resume before setModules builds only the spacers and fixed buttons.
     */
    private ModuleData[] modules = new ModuleData[0];

    private ScrollPane scrollPane;

    /**
     * isPurchased is asked once per group that has a sku on every rebuild, purchase receives the
     * sku of a tapped locked group, and onLevelsSelected receives the module and level array of a
     * tapped open group.
     */
    public interface ModuleListener {
        void onLevelsSelected(ModuleData module, LevelData[] levels);
        boolean isPurchased(String sku);
        void purchase(String sku);
    }

    private ModuleListener listener;

    private GameHost services;

    public ModuleListScreen(MahjongAssets assets, GameHost services, Stage stage, ModuleListener listener) {
        this.assets = assets;
        this.stage = stage;
        this.listener = listener;
        this.services = services;

        menuBackground = new Table(assets.getSkin());
        menuBackground.setBackground("menu_bg");
        menuBackground.setFillParent(true);

        content = new Table(assets.getSkin());
        moduleList = new Table(assets.getSkin());

        content.setFillParent(true);
        // Aligns the title and scroll pane to the top of the full-screen table.
        content.top();

        Image titleImg = new Image(assets.getSkin(), "title");
        titleImg.setScaling(Scaling.fit);
        content.add(titleImg).size(320, 140).align(Align.top).padTop(5).padBottom(20).top().row();

        scrollPane = new ScrollPane(moduleList, assets.getSkin());
        content.add(scrollPane);
    }

    // Alpha for an entry: fully visible until its centre comes within 30 of the far edge,
    // then fading linearly to nothing 15 before that edge.
    private float computeFade(float pos, float windowSize) {
        float faderDelta = 30f;
        float alpha = 1f;
        float thisCenter = pos;
        float scrollCenter = windowSize * .5f;

        // With windowSize 400 the centre is 200, start 170 and end 185, so pos up to 370 gives 1,
        // pos 377.5 gives distance 177.5 and alpha 1 - 7.5/15 = 0.5, and pos 385 or more gives 0;
        // positions below the middle give negative distances and stay at 1.
        float distance = thisCenter - scrollCenter;
        float start = scrollCenter - faderDelta;
        float end = scrollCenter - (faderDelta * .5f);

            if (distance >= end) {
                alpha = 0f;
            }
            else if (distance >= start) {
                // The fraction runs from 0 to just under 1 across the 15-wide band, so the result
                // always stays between 0 and 1.
                alpha = 1f - ((distance - start) / (faderDelta * .5f));
            }

        return alpha;
    }

    /**
     * Only stores the array; the list is rebuilt on the next resume or show.
     */
    public void setModules(ModuleData[] modules) {
        this.modules = modules;
    }

    @Override
    public void resume() {
        // Clearing removes the previous screen's actors from the shared stage before this screen's
        // background and content are added.
        stage.clear();
        stage.addActor(menuBackground);
        stage.addActor(content);

        moduleList.clearChildren();
        // Empty spacer row 20 high at the top; its width of 210 matches the entry buttons.
        moduleList.add().height(20).width(210).row();
        for (final ModuleData module : modules) {
            // Restarts for each module, so the titles number groups within their own module from
            // 1.
            int boardNum = 0;
            for (final LevelData[] levels : module.getLevelData()) {
                boardNum++;
                boolean isLocked = false;

                // A group without a sku is always open; one with a sku is locked until the
                // listener reports that sku as purchased.
                if (module.hasSku(levels)) {
                    isLocked = !listener.isPurchased(module.getSku(levels));
                }

                final Table levelButton = new Table(assets.getSkin()) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        // Passes the fade to draw in place of parentAlpha; two getParent calls
                        // climb from the button through moduleList to the scroll pane, whose
                        // height is used as the window size.
                        super.draw(batch, computeFade(getY() + (getHeight() * .5f), getParent().getParent().getHeight()));
                    }
                };
                levelButton.setBackground(isLocked ? "menu_select_locked" : "menu_select");
                // Every entry stays touchable, unlike locked levels in the level list, because a
                // locked entry must still react by starting a purchase.
                levelButton.setTouchable(Touchable.enabled);

                // The two listeners differ only in what clicked does and which background touchUp
                // restores, so a locked entry returns to menu_select_locked after a press.
                levelButton.addListener(isLocked ? new ClickListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        levelButton.setBackground("menu_select_down");
                        return super.touchDown(event, x, y, pointer, button);
                    }

                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        listener.purchase(module.getSku(levels));
                    }

                    @Override
                    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                        levelButton.setBackground("menu_select_locked");
                        super.touchUp(event, x, y, pointer, button);
                    }
                } : new ClickListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        levelButton.setBackground("menu_select_down");
                        return super.touchDown(event, x, y, pointer, button);
                    }

                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        listener.onLevelsSelected(module, levels);
                    }

                    @Override
                    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                        levelButton.setBackground("menu_select");
                        super.touchUp(event, x, y, pointer, button);
                    }
                });

                Image lock = new Image(assets.getSkin(), "lock");

                levelButton.add(lock).size(16).pad(5);

                Label boardTitle = new Label(assets.formatString("level_num", boardNum), assets.getSkin(), "levellist_boardtitle") {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        // Three hops because the label sits inside the button: button, moduleList,
                        // scroll pane. The label's fade replaces the alpha the button would pass
                        // down.
                        super.draw(batch, computeFade(getY() + (getHeight() * .5f), getParent().getParent().getParent().getHeight()));
                    }
                };
                levelButton.add(boardTitle).padLeft(5).fillX().expandX();

                // The lock image is added to every entry and only its visibility depends on
                // whether the group is locked.
                lock.setVisible(isLocked);

                // Same total as the level list shows: a group of five levels with 8 stars between
                // them reads 8/15.
                int totalStars = 0;
                for (int i = 0; i < levels.length; i++) {
                    totalStars += services.getLevelStars(module.getModuleId(levels), module.getLevelId(levels[i]));
                }
                int maxStars = levels.length * 3;

                Table row = new Table();
                row.add(new Image(assets.getSkin(), "star_down")).size(32);
                row.add().expandX().fillX();
                row.add(new Label(Integer.toString(totalStars) + "/" + Integer.toString(maxStars), assets.getSkin(), "modulelist_desc") {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        // Four hops because this label sits in the row inside the button: row,
                        // button, moduleList, scroll pane.
                        super.draw(batch, computeFade(getY() + (getHeight() * .5f), getParent().getParent().getParent().getParent().getHeight()));
                    }
                });
                row.row();

                levelButton.add(row).width(80).padLeft(10).fillX().expandX();

                // Each group entry is a fixed 210 wide and 40 high row of the list.
                moduleList.add(levelButton).height(40).padTop(5).width(210).row();
            }
        }

        // The privacy and terms buttons are added after all module entries on every rebuild,
        // whatever the host flags.
        TextButton privacyPolicyButton = new TextButton(assets.getString("privacy_policy"), assets.getSkin(), "level_uibutton");
        privacyPolicyButton.defaults().minWidth(0);
        privacyPolicyButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                services.openPrivacyPolicy();
            }
        });

        moduleList.add(privacyPolicyButton).height(30).expandX().fillX().padTop(40).row();

        TextButton termsButton = new TextButton(assets.getString("terms_of_service"), assets.getSkin(), "level_uibutton");
        termsButton.defaults().minWidth(0);
        termsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                services.openTermsOfService();
            }
        });

        moduleList.add(termsButton).height(30).expandX().fillX().padTop(5).row();

        // The consent button below can appear only together with this one, because it also
        // requires isInEeaOrUnknown.
        if (services.isSoundEnabled()) {
            TextButton noAdsButton = new TextButton(assets.getString("no_ads"), assets.getSkin(), "level_uibutton");
            noAdsButton.defaults().minWidth(0);
            noAdsButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    services.purchaseNoAds();
                }
            });

            moduleList.add(noAdsButton).height(30).expandX().padTop(5).fillX().row();
        }

        if (services.isSoundEnabled() && services.isInEeaOrUnknown()) {
            TextButton consentButton = new TextButton(assets.getString("update_consent"), assets.getSkin(), "level_uibutton");
            consentButton.defaults().minWidth(0);
            consentButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    services.showConsentForm();
                }
            });

            moduleList.add(consentButton).height(30).expandX().padTop(5).fillX().row();
        }

        // Empty trailing spacer 80 high so the last button can scroll clear of the bottom edge.
        moduleList.add().height(80).width(210).row();
    }

    @Override
    public void show() {
        // Showing and resuming take the same path, so both rebuild the list and pick up purchases
        // made since the last rebuild.
        super.resume();
        this.resume();
    }
}
