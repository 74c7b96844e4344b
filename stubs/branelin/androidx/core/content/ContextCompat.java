/*
 * Stand-in for the repackaged androidx ContextCompat the SDK ships: the permission check and
 * drawable lookup it calls, done with the platform APIs (all supported API levels have them).
 */
package branelin.androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Process;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
