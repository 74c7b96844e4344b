/*
 * Looks resources up by type and name at runtime (getIdentifier in the app's package), for code
 * that is shipped without compile-time ids. A missing resource gives id 0, "" for a string and null
 * for a layout.
 */
package com.valderia.core.utils.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ResourceUtil {

    public static int getIdByReflection(Context context, String type, String name) {
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getResourceString(Context context, String name) {
        int id = getIdByReflection(context, "string", name);
        return id == 0 ? "" : context.getResources().getString(id);
    }

    public static int getResourceViewID(Context context, String name) {
        return getIdByReflection(context, "id", name);
    }

    /**
     * The id of the named drawable.
     */
    public static int getResourceDrawable(Context context, String name) {
        return getIdByReflection(context, "drawable", name);
    }

    /**
     * Inflates the named layout into root (attached when root is given).
     */
    public static View getResourceView(Context context, String name, ViewGroup root) {
        int id = getIdByReflection(context, "layout", name);
        return id == 0 ? null : LayoutInflater.from(context).inflate(id, root);
    }
}
