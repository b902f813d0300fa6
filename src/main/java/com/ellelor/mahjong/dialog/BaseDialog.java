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

/**
 * Dialog with a separate title label and a row of captioned buttons. Subclasses add buttons with
 * addButton and call dismissWithAnimation from their handlers.
 */
public class BaseDialog extends Dialog {
    private Table contentTable;
    private Label titleLabel;

    public BaseDialog(String title, Skin skin) {
        // The title given to super is empty. The visible title is titleLabel, which addTitle
        // places and which keeps the font and colour from titleFont and titleFontColor.
        super("", skin, "dialog_base");
        contentTable = new Table(skin);
        contentTable.a("dialog_bg");
        contentTable.f(true);
        h(false);
        a(false);
        Label.LabelStyle label = new Label.LabelStyle();
        label.font = this.ad().titleFont;
        label.fontColor = this.ad().titleFontColor;
        titleLabel = new Label(title, label);
        addTitle();
        this.c().h(10.0f);
        this.d().i(10.0f);
        this.P().e(300.0f);
    }

    private Group getParentStage() {
        return this.l();
    }

    private BaseDialog asBaseDialog() {
        return this;
    }

    /**
     * Protected so that WinDialog can put the title back after it rebuilds the section.
     */
    protected void addTitle() {
        this.c().d(titleLabel);
    }

    @Override
    public void a(Batch batch, float alpha) {
        super.a(batch, alpha);
    }

    /**
     * Both animation steps share the x offset (stage.j() - this.q()) * 0.5f, so only y changes.
     * For example, 320 and 200 give 60.
     */
    public void showWithAnimation(Stage stage) {
        this.c(false);
        this.a(stage, Actions.a(Actions.a(0.0f), Actions.a(stage.j(), stage.k()), Actions.a(true)));
        this.getParentStage().a(this.asBaseDialog(), this.contentTable);
        this.a(Actions.b(Actions.a((stage.j() - this.q()) * 0.5f, stage.k()), Actions.b(1.0f, 0.3f), Actions.a((stage.j() - this.q()) * 0.5f, (stage.k() - this.r()) * 0.5f, 0.3f)));
    }

    /**
     * The listener goes on the button only, so a tap on the caption label below it does not
     * trigger it.
     */
    public void addButton(String styleName, String label, ClickListener listener) {
        Table buttonRoot = new Table();
        Button button = new Button(this.ab(), styleName);
        button.a(listener);
        buttonRoot.d(button).a(32.0f).k();
        buttonRoot.d(new Label(label, this.ab(), "dialog_buttontxt"));
        this.d().d(buttonRoot).h(10.0f);
    }

    /**
     * Uses the same 0.3f duration as showWithAnimation.
     */
    public void dismissWithAnimation() {
        this.contentTable.f();
        this.b(Actions.b(Actions.b(0.0f, 0.3f), Actions.a((this.k().j() - this.q()) * 0.5f, this.k().k(), 0.3f)));
    }
}
