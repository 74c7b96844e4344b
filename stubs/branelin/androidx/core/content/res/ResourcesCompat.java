/*
 * Stand-in for the repackaged androidx ResourcesCompat the SDK ships: getDrawable, answered by the
 * platform Resources with the given theme.
 */
package branelin.androidx.core.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class ResourcesCompat {

    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
        return res.getDrawable(id, theme);
    }
}
