/*
 * Wraps one private SharedPreferences file, named by PREF_NAME, with typed get and put helpers
 * keyed by string. Every write goes through commit(), which writes synchronously, so the value is
 * stored when the call returns but the calling thread waits for it.
 */
package com.eltevik.club.client.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写
 */
public class PrefUtil {
    public static final String PREF_NAME = "club_client";

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def, Context ctx) {
        // def is returned when the key is absent; reading a key stored under another type throws
        // ClassCastException.
        return prefs(ctx).getString(key, def);
    }

    public static void putString(String key, String value, Context ctx) {
        // commit's boolean success result is discarded, so a failed write goes unnoticed.
        prefs(ctx).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean def, Context ctx) {
        return prefs(ctx).getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value, Context ctx) {
        prefs(ctx).edit().putBoolean(key, value).commit();
    }

    public static long getLong(String key, long def, Context ctx) {
        return prefs(ctx).getLong(key, def);
    }

    public static void putLong(String key, long value, Context ctx) {
        prefs(ctx).edit().putLong(key, value).commit();
    }

    public static void remove(String key, Context ctx) {
        prefs(ctx).edit().remove(key).commit();
    }
}
