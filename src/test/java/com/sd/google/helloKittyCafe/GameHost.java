package com.sd.google.helloKittyCafe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velvovan.dcgraphicengine.DCSprite;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part of running the game inside Robolectric, for the console and the tests: starts
 * the launcher, follows the activities the app starts and finishes, keeps the looper and game clock
 * running and passes touches, clicks and keys on.
 */
public class GameHost
{
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private Path saves;

    /**
     * Keeps the app's saved files (its data directory: files, shared_prefs, databases) in the
     * folder saves, made if missing, so they outlast the process; without it each start is empty.
     */
    public GameHost keepSaves(Path saves)
    {
        this.saves = saves.toAbsolutePath();
        return this;
    }

    /** Starts the launcher activity as Android does and runs the app for a second. */
    public GameHost start() throws InterruptedException
    {
        return start(null);
    }

    /** Starts the launcher activity with the intent it is opened with (e.g. from a notification). */
    public GameHost start(Intent intent) throws InterruptedException
    {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        if (saves != null) linkDataDir();
        activities.push(Robolectric.buildActivity(SplashScreenActivity.class, intent).setup());
        run(1000);
        return this;
    }

    /**
     * Turns the app's data directory (empty before the launcher starts) into a link to the saves
     * folder: the app writes there directly, so nothing is lost when the game ends the process.
     */
    private void linkDataDir()
    {
        try {
            Path data = RuntimeEnvironment.getApplication().getDataDir().toPath();
            Files.createDirectories(saves);
            try (Stream<Path> old = Files.walk(data)) {
                old.sorted((a, b) -> b.compareTo(a)).forEach(f -> f.toFile().delete());
            }
            Files.createSymbolicLink(data, saves);
        } catch (IOException e) {
            throw new IllegalStateException("can't keep saves in " + saves, e);
        }
    }

    /** The home key: the app stays in the background for millis of its clock, then is brought back. */
    public void home(long millis) throws InterruptedException
    {
        activities.peek().pause().stop();
        run(millis);
        activities.peek().restart().resume();
    }

    /**
     * Runs the app's clock in frame steps, following started and finished activities; the app's
     * own threads get a little real time each step.
     */
    public void run(long millis) throws InterruptedException
    {
        for (long t = 0; t < millis; t += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            follow();
            Thread.sleep(2);
        }
    }

    /**
     * Follows an activity the app started, or prints what a link it opened (no activity named) goes
     * to, as a phone hands it to another app; then drops a finished activity.
     */
    private void follow()
    {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() == null) {
            System.out.println("opens: " + next.getAction() + " " + next.getDataString());
        } else if (next != null) {
            try {
                Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                if (!activities.isEmpty()) activities.peek().pause().stop();
                activities.push(Robolectric.buildActivity(c, next).setup());
            } catch (ClassNotFoundException e) {
                System.out.println("no activity " + next.getComponent());
            }
        }
        boolean top = true;
        for (Iterator<ActivityController<? extends Activity>> it = activities.iterator(); it.hasNext(); top = false) {
            ActivityController<? extends Activity> c = it.next();
            if (c.get().isFinishing()) {
                (top ? c.pause().stop() : c).destroy();
                it.remove();
                if (top && !activities.isEmpty()) activities.peek().restart().resume();
                return;
            }
        }
    }

    public Activity current()
    {
        return activities.peek().get();
    }

    public List<View> roots()
    {
        List<View> roots = new ArrayList<>();
        if (!activities.isEmpty()) roots.add(current().getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) roots.add(d.getWindow().getDecorView());
        }
        return roots;
    }

    public void printNode(CCNode node, String indent)
    {
        if (node == null || !node.getVisible()) return;
        String what = node instanceof CCLabel ? "\"" + ((CCLabel) node).getString() + "\""
            : node instanceof DCSprite ? String.valueOf(((DCSprite) node).imageName()) : "";
        System.out.printf("%s%s %s pos=(%.0f,%.0f) size=%.0fx%.0f z=%d tag=%d%n", indent, node.getClass().getSimpleName(), what,
            node.getPosition().x, node.getPosition().y, node.getContentSize().width, node.getContentSize().height, node.getZOrder(), node.getTag());
        for (CCNode child : new ArrayList<>(node.getChildren())) printNode(child, indent + "  ");
    }

    public void printView(View v, String indent)
    {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() > 0 ? name(v) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty() || v instanceof CCGLSurfaceView)
            System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printView(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    private static String name(View v)
    {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private View find(View v, String name)
    {
        return first(v, x -> x.isShown() && ((x.getId() > 0 && name.equals(name(x))) || (x instanceof TextView && name.contentEquals(((TextView) x).getText()))));
    }

    /** The first view at or under v, depth first, that p accepts; null if none. */
    static View first(View v, Predicate<View> p)
    {
        if (p.test(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = first(((ViewGroup) v).getChildAt(i), p);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Taps the centre of the view whose id name or text is name, topmost window first, as a
     * finger does: the touch goes to that window's root and reaches whatever takes it there
     * (a list's row, the button under a label). Runs the app a moment after, so the click lands.
     */
    public boolean click(String name) throws InterruptedException
    {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), name);
            if (v != null) {
                tap(roots.get(i), v);
                run(100);
                return true;
            }
        }
        System.out.println("no view " + name);
        return false;
    }

    /** Touches down and up at the centre of v, through its window's root. */
    private void tap(View root, View v) throws InterruptedException
    {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        send(root, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        run(50);
        send(root, MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Replaces the text of the topmost text field on screen with text, as typed; false if none. */
    public boolean type(String text)
    {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            EditText field = (EditText) first(roots.get(i), x -> x instanceof EditText && x.isShown());
            if (field != null) {
                field.requestFocus();
                field.setText(text);
                field.setSelection(field.getText().length());
                return true;
            }
        }
        System.out.println("no text field");
        return false;
    }


    public void touch(float x1, float y1, float x2, float y2) throws InterruptedException
    {
        View surface = null;
        for (View root : roots()) surface = surface != null ? surface : first(root, x -> x instanceof CCGLSurfaceView);
        if (surface == null) {
            System.out.println("no game surface");
            return;
        }
        int[] at = new int[2];
        surface.getLocationOnScreen(at);
        long t = SystemClock.uptimeMillis();
        send(surface, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1 - at[0], y1 - at[1], 0));
        run(50);
        if (x1 != x2 || y1 != y2) {
            send(surface, MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x2 - at[0], y2 - at[1], 0));
            run(50);
        }
        send(surface, MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2 - at[0], y2 - at[1], 0));
    }

    private static void send(View view, MotionEvent event)
    {
        view.dispatchTouchEvent(event);
        event.recycle();
    }


    public void key(int code)
    {
        Dialog top = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) top = d;
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent e = new KeyEvent(action, code);
            if (top != null) top.dispatchKeyEvent(e);
            else current().dispatchKeyEvent(e);
        }
    }
}
