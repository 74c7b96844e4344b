/*
 * Stand-in for androidx.appcompat's AppCompatActivity: a plain Activity that also hands out an
 * ActivityResultRegistry, which is all the SDK asks of it.
 */
package androidx.appcompat.app;

import android.app.Activity;

import androidx.activity.result.ActivityResultRegistry;

public class AppCompatActivity extends Activity {
    private final ActivityResultRegistry activityResultRegistry = new ActivityResultRegistry();

    public ActivityResultRegistry getActivityResultRegistry() {
        return activityResultRegistry;
    }
}
