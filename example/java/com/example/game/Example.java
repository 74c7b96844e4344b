/*
 * The example start's action runner: each action is a game step (a button press on GameActivity, a
 * plugin call ...) that ends in an SDK callback. Actions register by name from the per-part files in
 * actions/; the launcher runs them in order, idles the main looper until the callback comes, prints
 * each result and writes a PNG of every window that is open under target/example/.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

public final class Example {
    public interface Action {
        void run(Example ex, String[] args) throws Exception;
    }

    private static final Map<String, Action> ACTIONS = new LinkedHashMap<>();
    private static final File OUT = new File("target/example");

    public final GameActivity game;
    private final List<ActivityController<?>> started = new ArrayList<>();
    private final List<String> results = new ArrayList<>();
    private int shots;

    public Example(GameActivity game) {
        this.game = game;
    }

    public static void register(String name, Action action) {
        ACTIONS.put(name, action);
    }

    public static Map<String, Action> actions() {
        return ACTIONS;
    }

    /** Prints a callback's result the way the launcher reports it. */
    public void print(String line) {
        synchronized (results) {
            results.add(line);
        }
        System.out.println("[result] " + line);
    }

    public List<String> results() {
        synchronized (results) {
            return new ArrayList<>(results);
        }
    }

    /** A one-shot latch that an SDK callback completes with its result text. */
    public static final class Waiter {
        private volatile String result;

        public void done(String text) {
            if (result == null) result = text == null ? "null" : text;
        }

        public boolean isDone() {
            return result != null;
        }

        public String get() {
            return result;
        }
    }

    public Waiter waiter() {
        return new Waiter();
    }

    /** Idles the main looper (and starts the activities the SDK asked for) until the waiter is done. */
    public String await(Waiter w, long timeoutMs) {
        awaitUntil(w::isDone, timeoutMs);
        String r = w.isDone() ? w.get() : "timeout: no callback within " + timeoutMs + " ms";
        print(r);
        return r;
    }

    public boolean awaitUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            idle();
            if (done.getAsBoolean()) {
                idle();
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return done.getAsBoolean();
    }

    /** Runs what is due on the main looper and starts the activities that were asked for. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            launch(next);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A finished activity leaves the screen, as on a device.
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<?> c = started.get(i);
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                try {
                    c.pause().stop().destroy();
                } catch (Throwable t) {
                    System.out.println("[screen] could not close " + c.get().getClass().getName() + ": " + t);
                }
                started.remove(i);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        try {
            if (intent.getComponent() == null) {
                print("activity asked for: " + intent);
                return;
            }
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<?> c = Robolectric.buildActivity(cls, intent).setup();
            started.add(c);
            System.out.println("[screen] opened " + cls.getName());
        } catch (Throwable t) {
            print("could not open " + intent + ": " + t);
        }
    }

    /** The SDK activity of the given class opened last, or null. */
    public Activity opened(Class<? extends Activity> cls) {
        for (int i = started.size() - 1; i >= 0; i--) {
            Object a = started.get(i).get();
            if (cls.isInstance(a)) return (Activity) a;
        }
        return null;
    }

    /** Writes a PNG of every window that is open now (activities, dialogs, popups). */
    public List<File> screenshot(String name) {
        idle();
        List<File> files = new ArrayList<>();
        OUT.mkdirs();
        for (View root : windowRoots()) {
            if (root.getWidth() <= 0 || root.getHeight() <= 0 || !root.isShown()) continue;
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            bmp.eraseColor(Color.WHITE);
            root.draw(new Canvas(bmp));
            File f = new File(OUT, String.format("%02d-%s-%s.png", ++shots, name, root.getClass().getSimpleName()));
            try (FileOutputStream fo = new FileOutputStream(f)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fo);
            } catch (Exception e) {
                print("screenshot failed: " + e);
                continue;
            }
            files.add(f);
            System.out.println("[screenshot] " + f.getPath());
        }
        return files;
    }

    /** The window opened last of those that were not open before (windowRoots), or null. */
    public static View newWindow(List<View> before) {
        View found = null;
        for (View v : windowRoots()) {
            if (!before.contains(v) && v.isAttachedToWindow()) found = v;
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    public static List<View> windowRoots() {
        try {
            Class<?> g = Class.forName("android.view.WindowManagerGlobal");
            Object inst = g.getMethod("getInstance").invoke(null);
            Field f = g.getDeclaredField("mViews");
            f.setAccessible(true);
            return new ArrayList<>((List<View>) f.get(inst));
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }
}
