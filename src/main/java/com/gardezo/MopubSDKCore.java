/*
 * Adapts the IPublic activity lifecycle interface onto BranelinSDKCore. Every callback is passed
 * unchanged to the BranelinSDKCore singleton, so this class keeps no state and adds no logic of
 * its own. Callbacks arrive in whatever order Android delivers the lifecycle events, and the
 * forwarding target decides what each one does.
 */
package com.gardezo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.IPublic;
import com.branelin.core.BranelinSDKCore;

/**
 * 此类弃用
 */
@Deprecated
public class MopubSDKCore implements IPublic {

    private MopubSDKCore(){}

    public static MopubSDKCore getInstance(){
        return Instance.instance;
    }

    /**
     * Holder idiom: the JVM initializes this nested class only on the first getInstance call, so
     * the single instance is created lazily, and class initialization runs once even when several
     * threads make that first call together.
     */
    private static class Instance{
        static MopubSDKCore instance = new MopubSDKCore();
    }

    public void onActivityCreate(Activity activity, Bundle bundle) {
        BranelinSDKCore.getInstance().onActivityCreate(activity,bundle);
    }

    public void onActivityStart(Activity activity) {
        BranelinSDKCore.getInstance().onActivityStart(activity);
    }

    public void onActivityResume(Activity activity) {
        BranelinSDKCore.getInstance().onActivityResume(activity);
    }

    public void onActivityPause(Activity activity) {
        BranelinSDKCore.getInstance().onActivityPause(activity);
    }

    public void onActivityStop(Activity activity) {
        BranelinSDKCore.getInstance().onActivityStop(activity);
    }

    public void onActivityDestroy(Activity activity) {
        BranelinSDKCore.getInstance().onActivityDestroy(activity);
    }

    public void onActivityResult(Activity activity, int i, int i1, Intent intent) {
        BranelinSDKCore.getInstance().onActivityResult(activity,i, i1, intent);
    }

    public Context onActivityAttachBaseContext(Context context) {
        // Unlike the other forwards, this one returns a value. The Context built by
        // attachBaseContext, with the flag set to true, is handed back as the activity's base
        // context.
        return BranelinSDKCore.getInstance().attachBaseContext(context,true);
    }

    public void onConfigurationChanged(Activity activity, Configuration configuration) {
        BranelinSDKCore.getInstance().onConfigurationChanged(activity, configuration);
    }

    public void onActivityReStart(Activity activity) {
        // The target method names differ from the interface names (Restart, BackPressed), so a
        // rename on either side must keep this mapping.
        BranelinSDKCore.getInstance().onActivityRestart(activity);
    }

    public void onActivityBackPress(Activity activity) {
        BranelinSDKCore.getInstance().onActivityBackPressed(activity);
    }

    public void onActivityNewIntent(Activity activity, Intent intent) {
        BranelinSDKCore.getInstance().onActivityNewIntent(activity,intent);
    }
}
