/*
 * Base for modal dialogs with a title and a row of icon buttons, which slide down from above the
 * stage over a full-screen backdrop and slide back up when dismissed. Subclasses add buttons with
 * addButton in their constructors. showWithAnimation must run before anything needs the dialog's
 * parent, and dismissWithAnimation takes away both the dialog and the backdrop.
 */
package com.ellelor.mahjong.dialog;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class BaseDialog extends Dialog {
    /**
     * This backdrop is not a child of the dialog: it is put behind the dialog in the parent on
     * show and removed on dismiss.
     */
    private Table contentTable;
    private Label titleLabel;

    public BaseDialog(String title, Skin skin) {
        super("", skin, "dialog_base");
        contentTable = new Table(skin);
        contentTable.setBackground("dialog_bg");
        contentTable.setFillParent(true);
        setMovable(false);
        // The animations place the dialog above the top edge, and clamping to the stage would undo
        // that.
        setKeepWithinStage(false);
        Label.LabelStyle label = new Label.LabelStyle();
        label.font = this.getStyle().titleFont;
        label.fontColor = this.getStyle().titleFontColor;
        titleLabel = new Label(title, label);
        addTitle();
        this.getContentTable().padTop(10.0f);
        this.getButtonTable().padBottom(10.0f);
        this.defaults().minWidth(300.0f);
    }

    private Group getParentStage() {
        return this.getParent();
    }

    private BaseDialog asBaseDialog() {
        return this;
    }

    protected void addTitle() {
        this.getContentTable().add(titleLabel);
    }

    @Override
    public void draw(Batch batch, float alpha) {
        super.draw(batch, alpha);
    }

    /**
     * Both animation steps share the x offset (stage.getWidth() - this.getWidth()) * 0.5f, so only y changes.
     * For example, 320 and 200 give 60.
     */
    public void showWithAnimation(Stage stage) {
        this.setVisible(false);
        this.show(stage, Actions.sequence(Actions.alpha(0.0f), Actions.moveTo(stage.getWidth(), stage.getHeight()), Actions.visible(true)));
        // getParent is set only once show has added the dialog, so this must come after it.
        this.getParentStage().addActorBefore(this.asBaseDialog(), this.contentTable);
        // The first moveTo is instant and puts the dialog just above the top edge; the fade and
        // the slide to the center then run together for 0.3 seconds.
        this.addAction(Actions.parallel(Actions.moveTo((stage.getWidth() - this.getWidth()) * 0.5f, stage.getHeight()), Actions.alpha(1.0f, 0.3f), Actions.moveTo((stage.getWidth() - this.getWidth()) * 0.5f, (stage.getHeight() - this.getHeight()) * 0.5f, 0.3f)));
    }

    public void addButton(String styleName, String label, ClickListener listener) {
        Table buttonRoot = new Table();
        Button button = new Button(this.getSkin(), styleName);
        button.addListener(listener);
        buttonRoot.add(button).size(32.0f).row();
        buttonRoot.add(new Label(label, this.getSkin(), "dialog_buttontxt"));
        this.getButtonTable().add(buttonRoot).padLeft(10.0f);
    }

    public void dismissWithAnimation() {
        // The backdrop goes at once, while hide removes the dialog only after its 0.3 second fade
        // and slide.
        this.contentTable.remove();
        this.hide(Actions.parallel(Actions.alpha(0.0f, 0.3f), Actions.moveTo((this.getStage().getWidth() - this.getWidth()) * 0.5f, this.getStage().getHeight(), 0.3f)));
    }
}
