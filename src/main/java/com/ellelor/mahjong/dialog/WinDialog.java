/*
 * Level-complete dialog that rebuilds its content on every showWin, with the finish time and three
 * star rows, and places two BalloonGroup effects around itself. showWin lays out the content, runs
 * the base show animation and then inserts the effects into the dialog's parent.
 * dismissWithAnimation takes the effects out before the base dismiss. Each button dismisses the
 * dialog and then calls WinListener.
 */
package com.ellelor.mahjong.dialog;

import com.ellelor.mahjong.MahjongAssets;
import com.ellelor.mahjong.actors.BalloonGroup;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class WinDialog extends BaseDialog {
    private WinListener listener;
    /**
     * Inserted behind the dialog in showWin, while smallStarEffect goes in front; both are created
     * once and reused for every win.
     */
    private BalloonGroup largeStarEffect;
    private BalloonGroup smallStarEffect;
    private MahjongAssets resources;

    public WinDialog(WinListener listener, MahjongAssets resources) {
        super(resources.getString("win"), resources.getSkin());
        this.listener = listener;
        this.resources = resources;
        this.largeStarEffect = new BalloonGroup(resources.getSkin(), 15);
        this.smallStarEffect = new BalloonGroup(resources.getSkin(), 5);
        addButton("restart", resources.getString("restart"), new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                WinDialog.this.dismissWithAnimation();
                WinDialog.this.getListener().onRestart();
            }
        });
        addButton("home", resources.getString("home"), new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                WinDialog.this.dismissWithAnimation();
                WinDialog.this.getListener().onHome();
            }
        });
        addButton("resume", resources.getString("next_level"), new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                WinDialog.this.dismissWithAnimation();
                WinDialog.this.getListener().onNextLevel();
            }
        });
    }

    private WinListener getListener() {
        return this.listener;
    }

    public interface WinListener {
        void onRestart();
        void onHome();
        void onNextLevel();
    }

    public void showWin(Stage stage, String time, boolean hintless, boolean intime) {
        // Clearing drops the previous win's rows, so the title is added again first to keep it on
        // top.
        this.getContentTable().clearChildren();
        this.addTitle();
        this.getContentTable().row();
        this.getContentTable().add(new Label(time, this.getSkin(), "dialog_wintxt")).row();
        Table smallStars = new Table();
        smallStars.add(new Image(this.getSkin(), "star_down")).size(32.0f).padRight(5.0f);
        smallStars.add(new Label(this.resources.getString("win_levelcompleted"), this.getSkin(), "dialog_wintxt_small")).align(Align.left).row();
        // The first row always uses "star_down"; this row and the next use it only when intime or
        // hintless is true, and "star_up" otherwise.
        smallStars.add(new Image(this.getSkin(), intime ? "star_down" : "star_up")).size(32.0f).padRight(5.0f);
        // The in-time limit is written as 03:00, which matches the three-minute mark at which
        // LevelScreen applies its time penalty and so clears intime.
        smallStars.add(new Label(this.resources.formatString("win_intime", String.format("%02d:%02d", 3, 0)), this.getSkin(), "dialog_wintxt_small")).align(Align.left).row();
        smallStars.add(new Image(this.getSkin(), hintless ? "star_down" : "star_up")).size(32.0f).padRight(5.0f);
        smallStars.add(new Label(this.resources.getString("win_nohints"), this.getSkin(), "dialog_wintxt_small")).align(Align.left).row();
        this.getContentTable().add(smallStars);
        this.showWithAnimation(stage);
        // These calls need a parent, which exists only after showWithAnimation has added the
        // dialog.
        this.getParent().addActorBefore(this, largeStarEffect);
        this.getParent().addActorAfter(this, smallStarEffect);
        this.largeStarEffect.reset();
        this.smallStarEffect.reset();
        this.smallStarEffect.spawnAlongWidth();
        this.largeStarEffect.spawnAlongWidth();
    }

    @Override
    public void dismissWithAnimation() {
        // The effects are removed at once, not animated, while the dialog itself fades out.
        this.largeStarEffect.remove();
        this.smallStarEffect.remove();
        super.dismissWithAnimation();
    }
}
