/*
 * Dialog shown when the board reports no moves left, with restart, home and shuffle buttons; each
 * one dismisses the dialog and then calls the matching NoMovesListener method.
 */
package com.ellelor.mahjong.dialog;

import com.ellelor.mahjong.MahjongAssets;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class NoMovesDialog extends BaseDialog {
    private NoMovesListener listener;
    private MahjongAssets resources;

    public NoMovesDialog(NoMovesListener listener, MahjongAssets resources) {
        super(resources.getString("nomovesleft"), resources.getSkin());
        this.listener = listener;
        this.resources = resources;
        this.addButton("restart", resources.getString("restart"), new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                NoMovesDialog.this.dismissWithAnimation();
                NoMovesDialog.this.getListener().onRestart();
            }
        });
        this.addButton("home", resources.getString("home"), new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                NoMovesDialog.this.dismissWithAnimation();
                NoMovesDialog.this.getListener().onHome();
            }
        });
        // The shuffle button reuses the "resume" button style, and only its caption says shuffle.
        this.addButton("resume", resources.getString("shuffle"), new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                NoMovesDialog.this.dismissWithAnimation();
                NoMovesDialog.this.getListener().onShuffle();
            }
        });

    }

    private NoMovesListener getListener() {
        return this.listener;
    }

    /**
     * The dialog does not unpause anything itself; LevelScreen's onShuffle clears its own paused
     * flag after reshuffling the board.
     */
    public interface NoMovesListener {
        void onRestart();
        void onHome();
        void onShuffle();
    }
}
