package com.valvolia.core.utils;

import android.content.Context;

/**
 * SharedPreferences helpers; table is the preference file name.
 */
public class SharedPreferencesUtils {

    public static void writeString(Context ctx, String table, String key, String value) {
        ctx.getSharedPreferences(table, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** The stored string, or null when absent. */
    public static String readString(Context ctx, String table, String key) {
        return ctx.getSharedPreferences(table, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void writeBool(Context ctx, String table, String key, boolean value) {
        ctx.getSharedPreferences(table, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    /** The stored flag, false when absent. */
    public static boolean readBool(Context ctx, String table, String key) {
        return ctx.getSharedPreferences(table, Context.MODE_PRIVATE).getBoolean(key, false);
    }
}
