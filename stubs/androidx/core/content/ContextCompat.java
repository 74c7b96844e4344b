/*
 * Stand-in for the AndroidX core ContextCompat: checkSelfPermission asks the context whether this
 * process holds the permission (PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED). Only the
 * members the SDK calls.
 */
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
