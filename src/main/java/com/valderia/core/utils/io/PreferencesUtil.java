/*
 * Static access to the SDK's SharedPreferences. The forms without a file name use the SDK's own
 * file "sdk_game_info"; the forms with one use the named private file. Getters without a default
 * return null for a missing string, false for a boolean and 0 for numbers. Writers commit at once
 * and report whether the write was stored. A null context reads as missing and writes nothing.
 */
package com.valderia.core.utils.io;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.Map;

/**
 * Every short overload forwards to the form that takes a file name, filling in DEFAULT_NAME and,
 * for getters, the type's zero value. The named forms all resolve the file through sp, which
 * returns null for a null context. Readers then fall back to the caller's default, and writers
 * short-circuit to false before any editor is opened. Float access, key checks, removal and the
 * batch writers work on the default file only. The batch forms gather all changes on one editor,
 * so they land together in a single commit.
 */
public class PreferencesUtil {
    public static final String DEFAULT_NAME = "sdk_game_info";

    /**
     * Returns null only for a null context; each caller tests the result before use, which keeps
     * the null-context rule in this one place.
     */
    private static SharedPreferences sp(Context context, String name) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    // ---- String
    public static String getString(Context context, String key) {
        return getString(context, DEFAULT_NAME, key, null);
    }

    /**
     * The default covers both a null context and an absent key, e.g. getString(ctx, key) yields
     * null for a key never written. A key stored under another type makes SharedPreferences throw
     * ClassCastException rather than return the default.
     */
    public static String getString(Context context, String name, String key, String defaultValue) {
        SharedPreferences sp = sp(context, name);
        return sp == null ? defaultValue : sp.getString(key, defaultValue);
    }

    public static boolean putString(Context context, String key, String value) {
        return putString(context, DEFAULT_NAME, key, value);
    }

    public static boolean putString(Context context, String name, String key, String value) {
        SharedPreferences sp = sp(context, name);
        // commit runs only when sp is non-null; it writes synchronously and returns false when the
        // disk write fails. A null value makes the editor remove the key instead of storing it.
        return sp != null && sp.edit().putString(key, value).commit();
    }

    // ---- boolean
    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, DEFAULT_NAME, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getBoolean(context, DEFAULT_NAME, key, defaultValue);
    }

    public static boolean getBoolean(Context context, String name, String key, boolean defaultValue) {
        SharedPreferences sp = sp(context, name);
        return sp == null ? defaultValue : sp.getBoolean(key, defaultValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return putBoolean(context, DEFAULT_NAME, key, value);
    }

    public static boolean putBoolean(Context context, String name, String key, boolean value) {
        SharedPreferences sp = sp(context, name);
        return sp != null && sp.edit().putBoolean(key, value).commit();
    }

    // ---- int
    public static int getInt(Context context, String key) {
        return getInt(context, DEFAULT_NAME, key, 0);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getInt(context, DEFAULT_NAME, key, defaultValue);
    }

    public static int getInt(Context context, String name, String key, int defaultValue) {
        SharedPreferences sp = sp(context, name);
        return sp == null ? defaultValue : sp.getInt(key, defaultValue);
    }

    public static boolean putInt(Context context, String key, int value) {
        return putInt(context, DEFAULT_NAME, key, value);
    }

    public static boolean putInt(Context context, String name, String key, int value) {
        SharedPreferences sp = sp(context, name);
        return sp != null && sp.edit().putInt(key, value).commit();
    }

    /**
     * Writes every entry in one commit.
     */
    public static boolean putInts(Context context, Map<String, Integer> values) {
        // values must hold no null Integer, since each entry is unboxed for putInt.
        SharedPreferences sp = sp(context, DEFAULT_NAME);
        if (sp == null || values == null) {
            return false;
        }
        SharedPreferences.Editor editor = sp.edit();
        for (Map.Entry<String, Integer> entry : values.entrySet()) {
            editor.putInt(entry.getKey(), entry.getValue());
        }
        // An empty map still commits, with no changes.
        return editor.commit();
    }

    // ---- long
    public static long getLong(Context context, String key) {
        return getLong(context, DEFAULT_NAME, key, 0L);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getLong(context, DEFAULT_NAME, key, defaultValue);
    }

    public static long getLong(Context context, String name, String key, long defaultValue) {
        SharedPreferences sp = sp(context, name);
        return sp == null ? defaultValue : sp.getLong(key, defaultValue);
    }

    public static boolean putLong(Context context, String key, long value) {
        return putLong(context, DEFAULT_NAME, key, value);
    }

    public static boolean putLong(Context context, String name, String key, long value) {
        SharedPreferences sp = sp(context, name);
        return sp != null && sp.edit().putLong(key, value).commit();
    }

    // ---- float
    public static float getFloat(Context context, String key, float defaultValue) {
        // Floats have no named-file form; they are read and written only in DEFAULT_NAME.
        SharedPreferences sp = sp(context, DEFAULT_NAME);
        return sp == null ? defaultValue : sp.getFloat(key, defaultValue);
    }

    public static boolean putFloat(Context context, String key, float value) {
        SharedPreferences sp = sp(context, DEFAULT_NAME);
        return sp != null && sp.edit().putFloat(key, value).commit();
    }

    // ---- keys
    public static boolean containsKey(Context context, String key) {
        SharedPreferences sp = sp(context, DEFAULT_NAME);
        // True for a value of any stored type under the key, so it does not tell which getter will
        // succeed.
        return sp != null && sp.contains(key);
    }

    public static boolean removeKey(Context context, String key) {
        SharedPreferences sp = sp(context, DEFAULT_NAME);
        return sp != null && sp.edit().remove(key).commit();
    }

    /**
     * Removes every listed key in one commit.
     */
    public static boolean removeKeys(Context context, List<String> keys) {
        SharedPreferences sp = sp(context, DEFAULT_NAME);
        if (sp == null || keys == null) {
            return false;
        }
        SharedPreferences.Editor editor = sp.edit();
        for (String key : keys) {
            // Removing a key that is not stored changes nothing and does not fail the commit.
            editor.remove(key);
        }
        return editor.commit();
    }
}
