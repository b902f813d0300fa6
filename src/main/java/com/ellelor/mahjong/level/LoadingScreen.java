/*
 * Shows an animated "Loading" caption whose dots grow every quarter second, and calls the listener
 * each time the cycle reaches its last message. The font is generated once in the constructor and
 * released in dispose. show resets the animation and puts the single root table on a cleared
 * stage.
 */
package com.ellelor.mahjong.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class LoadingScreen extends ScreenAdapter {
    private LoadingScreen.LoadingListener listener = null;
    private Stage stage = null;
    private Table root = new Table();

    private Array<String> messages = new Array<String>();
    int messageIndex = 0;

    private BitmapFont font;
    private Label.LabelStyle labelStyle;

    private Label label;

    public LoadingScreen(Stage stage, LoadingScreen.LoadingListener listener) {

        this.listener = listener;
        this.stage = stage;

        root.setFillParent(true);

        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/Roboto-Bold.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.genMipMaps = true;
        parameter.minFilter = Texture.TextureFilter.Linear;
        parameter.magFilter = Texture.TextureFilter.Linear;
        parameter.size = 20;
        parameter.color = Color.WHITE;
        font  = generator.generateFont(parameter);
        // The generator is only needed to build the font, so it is released straight away.
        generator.dispose();

        labelStyle = new Label.LabelStyle(font, Color.WHITE);

        messages.add("Loading");
        messages.add("Loading.");
        messages.add("Loading..");
        messages.add("Loading...");
        label = new Label("Loading...", labelStyle);
        // The padding comes from the width of the longest message, centred in a 320-wide row, so
        // the text starts at a fixed x and the dots grow to the right without shifting it.
        root.add(label).padLeft((320 - label.getWidth()) * 0.5f).align(Align.left).expandX().fillX();
    }

    float elapsed;

    @Override
    public void render(float delta) {
        super.render(delta);

        elapsed += delta;
        // After show, index 3 is reached once more than 0.75 seconds have passed, which calls
        // onLoaded; it fires again every further second while the screen stays up, and a long
        // frame can run several steps in one call.
        while(elapsed > 0.25f) {
            elapsed -= 0.25f;
            messageIndex = (messageIndex + 1) % messages.size;
            label.setText(messages.get(messageIndex));
            if(messageIndex == messages.size - 1)
                listener.onLoaded();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        font.dispose();
    }

    public interface LoadingListener {
        void onLoaded();
    }

    @Override
    public void show() {
        super.show();
        stage.clear();

        elapsed = 0;
        messageIndex = 0;
        label.setText(messages.get(messageIndex));

        stage.addActor(root);
    }
}
