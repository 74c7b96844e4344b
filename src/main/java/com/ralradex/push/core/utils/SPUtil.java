/*
 * Static getters and setters over a single private SharedPreferences file named sp_push. Every
 * method opens the file on first use with whatever context it receives and caches it in a shared
 * static field. Later calls reuse that cached instance, so their context argument no longer
 * matters. Writes go through apply, except removeCommit, which uses commit. Reads return the
 * caller's default when the key is absent.
 */
package com.ralradex.push.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 封装SharedPreferences getter and setter
 */
public class SPUtil {

    /**
     * Set by whichever method runs first and shared by all later calls; a caller that assigns it
     * directly changes which preferences every method uses.
     */
    public static SharedPreferences sp;

    public static final String CONFIG = "sp_push";


    public static boolean contains(Context ctx, String key) {
        if (sp == null) {
            sp = ctx.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        }
        boolean isContains = sp.contains(key);
        return isContains;
    }

    public static void saveBoolean(Context ctx, String key, boolean value) {
        if (sp == null) {
            sp = ctx.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        }
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        sp.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context ctx, String key, boolean defValue) {
        if (sp == null) {
            sp = ctx.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        }
        return sp.getBoolean(key, defValue);
    }

    public static void saveStringData(Context ctx, String key, String data) {
        if (sp == null) {
            sp = ctx.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        }
        sp.edit().putString(key, data).apply();
    }



    public static void remove(Context ctx,String key) {
        if (sp == null) {
            sp = ctx.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        }
        sp.edit().remove(key).apply();
    }

    public static void removeCommit(Context ctx,String key) {
        if (sp == null) {
            sp = ctx.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        }
        // commit writes synchronously on the calling thread; its success result is discarded.
        sp.edit().remove(key).commit();
    }

    public static String getStringData(Context ctx, String key, String defValue) {
        if (sp == null) {
            sp = ctx.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        }
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // instead of returning the default.
        String data = sp.getString(key, defValue);
        return data;
    }

    public static void saveIntData(Context ctx, String key, int data) {
        if (sp == null) {
            sp = ctx.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        }
        sp.edit().putInt(key, data).apply();
    }

    public static void saveLongData(Context ctx, String key, long data) {
        if (sp == null) {
            sp = ctx.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        }
        sp.edit().putLong(key, data).apply();
    }

    public static long getLongData(Context ctx, String key, long defValue) {
        if (sp == null) {
            sp = ctx.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        }
        long longData = sp.getLong(key, defValue);
        return longData;
    }

    public static int getIntData(Context ctx, String key, int defValue) {
        if (sp == null) {
            sp = ctx.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        }
        // An absent key returns defValue; NotificationUtils relies on this with 0 for its first
        // counter read.
        int intData = sp.getInt(key, defValue);
        return intData;
    }

}
