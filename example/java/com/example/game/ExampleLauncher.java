/*
 * Starts the example game under Robolectric and runs the actions given on the command line, e.g.
 *   mvn -B -Pexample verify -Dactions="config; params sdk_version; event level_up 3"
 * It is a JUnit test only because Robolectric starts under a JUnit runner; the default test run
 * leaves it out. The stand-in server (stubs/stubserver) is started first.
 */
package com.example.game;

import android.content.ContentProviderClient;

import com.example.game.actions.Actions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleLauncher {

    @Test
    public void run() throws Exception {
        StubServer.start();
        Actions.registerAll();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The platform creates the app's content providers when it starts (the UI module's
        // BaseUIProvider then hears the SDK's messages); Robolectric creates one when first asked.
        ContentProviderClient ui = game.getContentResolver().acquireContentProviderClient(game.getPackageName() + ".BaseUIProvider");
        if (ui != null) {
            ui.close();
        }
        Example ex = new Example(game);
        ex.idle();
        String actions = System.getProperty("actions", "");
        if (actions.trim().isEmpty() || actions.startsWith("${")) {
            System.out.println("[example] no actions given; known actions: " + Example.actions().keySet());
            return;
        }
        for (String step : actions.split(";")) {
            String[] words = step.trim().split("\\s+");
            if (words.length == 0 || words[0].isEmpty()) continue;
            Example.Action a = Example.actions().get(words[0]);
            System.out.println("[action] " + step.trim());
            if (a == null) {
                System.out.println("[result] unknown action " + words[0] + "; known: " + Example.actions().keySet());
                continue;
            }
            String[] args = new String[words.length - 1];
            System.arraycopy(words, 1, args, 0, args.length);
            try {
                a.run(ex, args);
            } catch (Throwable t) {
                ex.print(words[0] + " failed: " + t);
                t.printStackTrace(System.out);
            }
            ex.idle();
        }
    }
}
