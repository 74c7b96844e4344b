/*
 * Activity lifecycle callbacks that a network's custom event can ask for (getLifecycleListener);
 * LansaNiaLifecycleManager passes the game's lifecycle calls on to every registered listener.
 */
package com.lansania.common;

import android.app.Activity;

public interface LifecycleListener {
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onRestart(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onBackPressed(Activity activity);
}
