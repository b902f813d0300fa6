/*
 * Dialog shown when the level's clock reaches ten minutes in LevelScreen, offering a retry or a
 * return home; each button first starts the dismiss animation and then calls the matching
 * LoseListener method.
 */
package com.ellelor.mahjong.dialog;

import com.ellelor.mahjong.MahjongAssets;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class LoseDialog extends BaseDialog {
    private LoseListener listener;
    private MahjongAssets resources;

    public LoseDialog(LoseListener listener, MahjongAssets resources) {
        super(resources.getString("lose"), resources.getSkin());
        this.listener = listener;
        this.resources = resources;
        // The listener runs right after dismissWithAnimation starts, so the dialog is still fading
        // out while the screen restarts the level.
        this.addButton("restart", resources.getString("lose_tryagain"), new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                LoseDialog.this.dismissWithAnimation();
                LoseDialog.this.getListener().onRestart();
            }
        });
        this.addButton("home", resources.getString("home"), new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                LoseDialog.this.dismissWithAnimation();
                LoseDialog.this.getListener().onHome();
            }
        });
    }

    private LoseListener getListener() {
        return this.listener;
    }

    public interface LoseListener {
        void onRestart();
        void onHome();
    }
}
