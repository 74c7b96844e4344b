/*
 * Stand-in for the Cocos2d-x engine's activity: a plain Activity whose runOnGLThread runs the task
 * at once on the calling thread (there is no GL thread here).
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
