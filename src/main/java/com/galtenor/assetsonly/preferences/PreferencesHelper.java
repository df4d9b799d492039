/*
 * Each getter returns the caller's default when the key is missing. Reading a key that was stored
 * with another type throws ClassCastException, as SharedPreferences does. Every put builds a new
 * writer for that single value. remove and clear commit directly on the file's editor instead.
 */
package com.galtenor.assetsonly.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtenor.assetsonly.base.BaseUtil;

/**
 * Preferences by (file, key), shared by the SDK's processes: each call opens the file in
 * multi-process mode, so it reads what another process committed, and writes are committed at
 * once through BaseUtil.SharedPrefsWriter.
 */
public class PreferencesHelper {

    private static SharedPreferences prefs(Context context, String file) {
        // The preferences object is fetched on every call rather than kept in a field, so each
        // read goes through the multi-process mode.
        return context.getSharedPreferences(file, Context.MODE_MULTI_PROCESS);
    }

    public static boolean getBoolean(Context context, String file, String key, boolean def) {
        return prefs(context, file).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        new BaseUtil.SharedPrefsWriter(context, file).saveValue(key, value);
    }

    public static int getInt(Context context, String file, String key, int def) {
        return prefs(context, file).getInt(key, def);
    }

    public static void putInt(Context context, String file, String key, int value) {
        new BaseUtil.SharedPrefsWriter(context, file).saveValue(key, value);
    }

    public static long getLong(Context context, String file, String key, long def) {
        return prefs(context, file).getLong(key, def);
    }

    public static void putLong(Context context, String file, String key, long value) {
        new BaseUtil.SharedPrefsWriter(context, file).saveValue(key, value);
    }

    public static String getString(Context context, String file, String key, String def) {
        return prefs(context, file).getString(key, def);
    }

    public static void putString(Context context, String file, String key, String value) {
        new BaseUtil.SharedPrefsWriter(context, file).saveValue(key, value);
    }

    public static void remove(Context context, String file, String key) {
        // commit is synchronous, so a read straight after this call no longer finds the key.
        prefs(context, file).edit().remove(key).commit();
    }

    public static void clear(Context context, String file) {
        // This empties the whole file, including keys that other parts of the SDK store in the
        // same file.
        prefs(context, file).edit().clear().commit();
    }
}
