/*
 * Dialog shown while a level is paused, with restart, home and resume buttons; each one dismisses
 * the dialog and then calls the matching PauseListener method.
 */
package com.ellelor.mahjong.dialog;

import com.ellelor.mahjong.MahjongAssets;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class PauseDialog extends BaseDialog {
    private PauseListener listener;

    public PauseDialog(PauseListener listener, MahjongAssets resources) {
        super(resources.getString("paused"), resources.getSkin());
        this.listener = listener;
        addButton("restart", resources.getString("restart"), new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                PauseDialog.this.dismissWithAnimation();
                PauseDialog.this.getListener().onRestart();
            }
        });
        addButton("home", resources.getString("home"), new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                PauseDialog.this.dismissWithAnimation();
                PauseDialog.this.getListener().onHome();
            }
        });
        // Resume only clears the pause flag, so the timer and board carry on from where they
        // stopped, because LevelScreen's render and the board's act both skip their work while
        // paused.
        addButton("resume", resources.getString("resume"), new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                PauseDialog.this.dismissWithAnimation();
                PauseDialog.this.getListener().onResume();
            }
        });
    }

    private PauseListener getListener() {
        return this.listener;
    }

    /**
     * All three methods are called after dismissWithAnimation has started, so the dialog fades out
     * while the action runs.
     */
    public interface PauseListener {
        void onResume();
        void onRestart();
        void onHome();
    }
}
