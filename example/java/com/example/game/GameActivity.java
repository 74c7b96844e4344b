/*
 * The example game's Activity: a few buttons that call the SDK's public entry points, as a game does.
 * The launcher (ExampleLauncher) presses them through the actions given on the command line.
 */
package com.example.game;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valderia.core.config.GlobalContextHolder;

public class GameActivity extends Activity {
    private LinearLayout root;
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalContextHolder.holdContext(this);
        GlobalContextHolder.setGameActivity(this);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        status = new TextView(this);
        status.setText("Example game");
        root.addView(status);
        setContentView(root);
    }

    /** Adds a button that runs the given SDK call when pressed. */
    public Button addButton(String label, Runnable onClick) {
        Button b = new Button(this);
        b.setText(label);
        b.setOnClickListener(v -> onClick.run());
        root.addView(b);
        return b;
    }

    public void showStatus(String text) {
        status.setText(text);
    }
}
