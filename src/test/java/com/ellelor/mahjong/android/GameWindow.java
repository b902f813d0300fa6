package com.ellelor.mahjong.android;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.ellelor.mahjong.actors.BoardGroup;
import com.ellelor.mahjong.actors.TileActor;
import com.ellelor.mahjong.level.LevelListScreen;
import com.ellelor.mahjong.level.LevelScreen;
import com.ellelor.mahjong.level.ModuleListScreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.b.a.a.a.c;
import com.google.android.gms.ads.AdView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The host's part that a device does: Robolectric builds AndroidLauncher, and the game it created
 * runs in an LWJGL3 window on Robolectric's main thread, which idles the main looper after each
 * frame. A script of steps, each waiting for its condition, can drive the running game. Without
 * steps it also does the part of a device's screen that Robolectric does not draw: it writes the
 * Android side to the console (dialogs with the keys that press their buttons, started activities,
 * the banner's visibility), hands a started activity's result back as cancelled, and makes Escape
 * Android's back key.
 */
public class GameWindow {
    private final ArrayDeque<BooleanSupplier> steps = new ArrayDeque<>();
    public final AndroidLauncher launcher;
    public final Game game;
    private AlertDialog shownDialog;
    private final List<Integer> dialogButtons = new ArrayList<>();
    private int bannerVisibility = View.GONE;

    public GameWindow() {
        launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        shadowOf(getMainLooper()).idle();
        game = (Game) launcher.getApplicationListener();
    }

    /** Adds a step that runs action once condition holds. */
    public GameWindow when(BooleanSupplier condition, Runnable action) {
        steps.add(() -> {
            if (!condition.getAsBoolean()) return false;
            action.run();
            return true;
        });
        return this;
    }

    /** Opens the window; with steps, closes it once all ran, failing after maxSeconds. */
    public void run(float maxSeconds) {
        final boolean scripted = !steps.isEmpty();
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.disableAudio(true);
        config.setWindowedMode(320, 480);
        config.setTitle("Mahjong");
        new Lwjgl3Application(new ApplicationListener() {
            float elapsed;

            public void create() {
                game.create();
                if (!scripted) Gdx.input.setInputProcessor(new DeviceInput(Gdx.input.getInputProcessor()));
            }
            public void resize(int width, int height) { game.resize(width, height); }
            public void pause() { game.pause(); }
            public void resume() { game.resume(); }
            public void dispose() { game.dispose(); }

            public void render() {
                game.render();
                shadowOf(getMainLooper()).idle();
                if (!scripted) {
                    showAndroidSide();
                    return;
                }
                elapsed += Gdx.graphics.getDeltaTime();
                if (!steps.isEmpty() && steps.peek().getAsBoolean()) steps.poll();
                if (steps.isEmpty()) Gdx.app.exit();
                else if (elapsed > maxSeconds) throw new AssertionError("step not reached in " + maxSeconds + "s");
            }
        }, config);
    }

    /** Writes what a device's screen would show of the Android side, and answers started activities. */
    private void showAndroidSide() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing() && dialog != shownDialog) {
            shownDialog = dialog;
            dialogButtons.clear();
            System.out.println("Android dialog: " + shadowOf(dialog).getTitle()
                    + "\n  " + shadowOf(dialog).getMessage().toString().replace("\n", "\n  "));
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                if (dialog.getButton(which).getVisibility() != View.VISIBLE) continue;
                dialogButtons.add(which);
                System.out.println("  key " + dialogButtons.size() + ": " + dialog.getButton(which).getText());
            }
        }
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(launcher).getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            System.out.println("Android starts an activity: " + intent.getAction() + " "
                    + (intent.getData() != null ? intent.getData() : "sku " + intent.getStringExtra(c.EXTRA_SKU)));
            if (started.requestCode < 0) continue;
            System.out.println("  it returns at once with RESULT_CANCELED");
            shadowOf(launcher).receiveResult(intent, Activity.RESULT_CANCELED, null);
            shadowOf(getMainLooper()).idle();
        }
        AdView banner = banner(launcher);
        int visibility = banner == null ? View.GONE : banner.getVisibility();
        if (visibility != bannerVisibility) System.out.println("Banner ad: " + (visibility == View.VISIBLE ? "shown" : "hidden"));
        bannerVisibility = visibility;
    }

    /** The banner ad in the launcher's layout, or null while none was added. */
    public static AdView banner(AndroidLauncher launcher) {
        ViewGroup layout = launcher.findViewById(R.id.linearlayout_main);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof AdView) return (AdView) layout.getChildAt(i);
        }
        return null;
    }

    /** A private field's value, read as declared in type. */
    public static Object field(Object owner, Class<?> type, String name) {
        try {
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The device's input in front of the game's: while an Android dialog shows, the game gets
     * nothing, as under a modal dialog, and a typed key presses the dialog's button of that number;
     * Escape is Android's back key.
     */
    private class DeviceInput implements InputProcessor {
        private final InputProcessor game;

        DeviceInput(InputProcessor game) {
            this.game = game;
        }

        private boolean modal() {
            return shownDialog != null && shownDialog.isShowing();
        }

        private int key(int keycode) {
            return keycode == Input.Keys.ESCAPE ? Input.Keys.BACK : keycode;
        }

        public boolean keyDown(int keycode) { return !modal() && game.keyDown(key(keycode)); }
        public boolean keyUp(int keycode) { return !modal() && game.keyUp(key(keycode)); }
        public boolean touchDown(int x, int y, int pointer, int button) { return !modal() && game.touchDown(x, y, pointer, button); }
        public boolean touchUp(int x, int y, int pointer, int button) { return !modal() && game.touchUp(x, y, pointer, button); }
        public boolean touchDragged(int x, int y, int pointer) { return !modal() && game.touchDragged(x, y, pointer); }
        public boolean mouseMoved(int x, int y) { return !modal() && game.mouseMoved(x, y); }
        public boolean scrolled(float amountX, float amountY) { return !modal() && game.scrolled(amountX, amountY); }

        public boolean keyTyped(char character) {
            if (!modal()) return game.keyTyped(character);
            int index = character - '1';
            if (index >= 0 && index < dialogButtons.size()) {
                shownDialog.getButton(dialogButtons.get(index)).performClick();
                shadowOf(getMainLooper()).idle();
            }
            return true;
        }
    }

    /** The app's preference file of that name, as AdsManager keeps its results in. */
    public static android.content.SharedPreferences prefs(String name) {
        return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    public Stage stage() {
        return (Stage) ((InputMultiplexer) Gdx.input.getInputProcessor()).getProcessors().get(1);
    }

    /** The first actor on the stage that matches, depth first. */
    @SuppressWarnings("unchecked")
    public <T extends Actor> T find(Class<T> type, Predicate<T> match) {
        ArrayDeque<Actor> open = new ArrayDeque<>();
        open.add(stage().getRoot());
        while (!open.isEmpty()) {
            Actor actor = open.poll();
            if (type.isInstance(actor) && match.test((T) actor)) return (T) actor;
            if (actor instanceof Group) for (Actor child : ((Group) actor).getChildren()) open.add(child);
        }
        return null;
    }

    public Label label(String text) {
        return find(Label.class, label -> label.getText().toString().equals(text));
    }

    /** Taps the centre of an actor through the game's input processor, as a touch would. */
    public void tap(Actor actor) {
        Vector2 point = stage().stageToScreenCoordinates(actor.localToStageCoordinates(
                new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        Gdx.input.getInputProcessor().touchDown((int) point.x, (int) point.y, 0, 0);
        Gdx.input.getInputProcessor().touchUp((int) point.x, (int) point.y, 0, 0);
    }

    /** Whether the given screen shows and no fade runs. */
    public boolean ready(Class<? extends Screen> screen) {
        return screen.isInstance(game.getScreen()) && stage().getRoot().getActions().size == 0;
    }

    /** Adds the steps that open a board from the module list: level file, then board. */
    public GameWindow openBoard(String level, String board) {
        return when(() -> ready(ModuleListScreen.class) && label(level) != null, () -> tap(label(level)))
                .when(() -> ready(LevelListScreen.class) && label(board) != null, () -> tap(label(board)))
                .when(() -> ready(LevelScreen.class) && !tiles().isEmpty()
                        && tiles().stream().allMatch(tile -> !tile.hasActions()), () -> { });
    }

    /** The tiles on the board, removed ones left out. */
    public List<TileActor> tiles() {
        List<TileActor> tiles = new ArrayList<>();
        BoardGroup board = find(BoardGroup.class, group -> true);
        if (board != null) for (Actor tile : ((Group) board.getChildren().first()).getChildren()) tiles.add((TileActor) tile);
        return tiles;
    }

    public void tapTile(TileActor tile) {
        tap(tile.getChildren().first());
    }

    /** Whether an image shows the skin's drawable of that name. */
    public boolean shows(Actor image, String drawable) {
        Table skinned = find(Table.class, table -> table.getSkin() != null);
        return ((com.badlogic.gdx.scenes.scene2d.ui.Image) image).getDrawable() == skinned.getSkin().getDrawable(drawable);
    }

    public boolean isSelected(TileActor tile) {
        return shows(tile.getChildren().first(), "tile_select");
    }

    /** The button above a dialog caption, once its dialog has settled. */
    public Actor dialogButton(String caption) {
        Label label = find(Label.class, l -> l.getText().toString().equals(caption)
                && l.getParent().getChildren().first() instanceof com.badlogic.gdx.scenes.scene2d.ui.Button
                && !l.getParent().getParent().getParent().hasActions());
        return label == null ? null : label.getParent().getChildren().first();
    }
}
