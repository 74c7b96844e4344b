/*
 * The example game's Activity: a few buttons that call the SDK's public entry points, as a game does.
 * The launcher (ExampleLauncher) presses them through the actions given on the command line. Like a
 * game, it forwards its lifecycle to the SDK through MopubSDKCore, and its "Init SDK" button starts the SDK with
 * BranelinSDKCore.SDKInit (the init action presses it). It is an AppCompatActivity, as Bazaar's billing asks.
 */
package com.example.game;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.branelin.authcore.info.BranelinSDKInitResult;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.gardezo.MopubSDKCore;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.core.info.BranelinSDKError;
import com.valderia.core.config.GlobalContextHolder;

/**
 * Hosts the example game's screen, a vertical LinearLayout holding a status TextView and buttons,
 * and forwards each lifecycle step to MopubSDKCore.getInstance(). attachBaseContext passes the
 * incoming context through the SDK before the Activity uses it. onCreate fills GlobalContextHolder
 * before calling the SDK's onActivityCreate, and only then builds the views. The Init SDK button
 * built in onCreate reads contentVersion and initListener only when it is pressed, so initSdk sets
 * both and then clicks it. Its callback updates the status text and then passes the result on.
 * addButton needs root, so it works only after onCreate.
 */
public class GameActivity extends AppCompatActivity {
    private LinearLayout root;
    private TextView status;
    private Button initButton;
    /**
     * Content version given to BranelinSDKConfiguration on each Init SDK press; it stays "1.0.0"
     * until initSdk sets it.
     */
    private String contentVersion = "1.0.0";
    /**
     * Optional second receiver of the init result; while it is null only the status text changes.
     */
    private BranelinSDKCallback<BranelinSDKInitResult> initListener;

    @Override
    protected void attachBaseContext(Context newBase) {
        // newBase is handed to the SDK first, and super attaches whatever context the SDK returns
        // instead of newBase.
        super.attachBaseContext(MopubSDKCore.getInstance().onActivityAttachBaseContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The holder is filled before MopubSDKCore.onActivityCreate, so it already holds this
        // activity when that call runs.
        GlobalContextHolder.holdContext(this);
        GlobalContextHolder.setGameActivity(this);
        MopubSDKCore.getInstance().onActivityCreate(this, savedInstanceState);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        status = new TextView(this);
        status.setText("Example game");
        root.addView(status);
        // root becomes the content view here; addButton adds to root, so buttons appear on screen
        // only from now on.
        setContentView(root);
        // The click lambda reads contentVersion when the button is pressed, not when it is built,
        // so a value set by initSdk just before the click is the one sent.
        initButton = addButton("Init SDK", () -> BranelinSDKCore.getInstance().SDKInit(this,
                new BranelinSDKConfiguration(contentVersion), new BranelinSDKCallback<BranelinSDKInitResult>() {
                    @Override
                    public void success(BranelinSDKInitResult result) {
                        showStatus("SDK ready");
                        // Status text first, then the same result goes to the listener if one was
                        // given.
                        if (initListener != null) {
                            initListener.success(result);
                        }
                    }

                    @Override
                    public void failure(BranelinSDKError error) {
                        showStatus("SDK init failed: " + error.getClientMessage());
                        if (initListener != null) {
                            initListener.failure(error);
                        }
                    }
                }));
    }

    /** Presses the Init SDK button with the given content version; the listener hears the result. */
    public void initSdk(String gameContentVersion, BranelinSDKCallback<BranelinSDKInitResult> listener) {
        // Both fields are set before the click because the button's lambda reads them when it
        // runs; performClick calls the click listener directly, so SDKInit starts before this
        // method returns.
        contentVersion = gameContentVersion;
        initListener = listener;
        initButton.performClick();
    }

    /** Adds a button that runs the given SDK call when pressed. */
    public Button addButton(String label, Runnable onClick) {
        Button b = new Button(this);
        b.setText(label);
        // Each press runs onClick inside the click handler; every call adds a new button, so the
        // same label used twice gives two buttons.
        b.setOnClickListener(v -> onClick.run());
        root.addView(b);
        return b;
    }

    public void showStatus(String text) {
        status.setText(text);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MopubSDKCore.getInstance().onActivityStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MopubSDKCore.getInstance().onActivityReStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MopubSDKCore.getInstance().onActivityResume(this);
    }

    @Override
    protected void onPause() {
        // Pause, stop, destroy and back press tell the SDK before super, while create, start,
        // restart and resume tell it after super, so on the way down the SDK is told while the
        // activity is still in its earlier state.
        MopubSDKCore.getInstance().onActivityPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        MopubSDKCore.getInstance().onActivityStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        MopubSDKCore.getInstance().onActivityDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result, new intent and configuration changes reach the SDK after super, with the same
        // arguments.
        MopubSDKCore.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MopubSDKCore.getInstance().onActivityNewIntent(this, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MopubSDKCore.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onBackPressed() {
        MopubSDKCore.getInstance().onActivityBackPress(this);
        super.onBackPressed();
    }
}
