/*
 * Stand-in for the repackaged androidx ViewCompat the SDK ships: isAttachedToWindow, answered by
 * the platform View.
 */
package branelin.androidx.core.view;

import android.view.View;

public class ViewCompat {

    public static boolean isAttachedToWindow(View view) {
        return view.isAttachedToWindow();
    }
}
