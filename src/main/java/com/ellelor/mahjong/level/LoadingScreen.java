package com.ellelor.mahjong.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.p;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

/**
 * Cycles four "Loading" messages, one every 0.25s. onLoaded fires each time the last one is shown,
 * first after three steps and then about once per second.
 */
public class LoadingScreen extends p {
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

        root.f(true);

        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.b("fonts/Roboto-Bold.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter kb = new FreeTypeFontGenerator.FreeTypeFontParameter();
        kb.t = true;
        kb.u = Texture.TextureFilter.Linear;
        kb.v = Texture.TextureFilter.Linear;
        kb.a_4 = 20;
        kb.d = Color.WHITE;
        font  = generator.a(kb);
        // The generator is only needed to build this one font.
        generator.c();

        labelStyle = new Label.LabelStyle(font, Color.WHITE);

        messages.a("Loading");
        messages.a("Loading.");
        messages.a("Loading..");
        messages.a("Loading...");
        label = new Label("Loading...", labelStyle);
        root.d(label).h((320 - label.q()) * 0.5f).a(8).b().i();
    }

    float elapsed;

    @Override
    public void a(float delta) {
        super.a(delta);

        elapsed += delta;
        // A long frame can advance several messages at once and can call onLoaded in the middle of
        // the loop.
        while(elapsed > 0.25f) {
            elapsed -= 0.25f;
            messageIndex = (messageIndex + 1) % messages.b;
            label.a(messages.a(messageIndex));
            if(messageIndex == messages.b - 1)
                listener.onLoaded();
        }
    }

    @Override
    public void b() {
        super.b();
        font.c();
    }

    public interface LoadingListener {
        void onLoaded();
    }

    @Override
    public void n() {
        super.n();
        stage.e();

        // Resetting here makes every showing start at "Loading" and wait the same three steps
        // before onLoaded.
        elapsed = 0;
        messageIndex = 0;
        label.a(messages.a(messageIndex));

        stage.b(root);
    }
}
