// Stand-in for MMKV: the called key-value members kept in SharedPreferences (the native library does not load here).
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Method;

public class MMKV {
    private static Context context;
    private static MMKV defaultInstance;
    private final SharedPreferences prefs;

    private MMKV(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** Remembers the application context; returns the storage folder like the real call. */
    public static String initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        defaultInstance = null;
        return context.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    public static synchronized MMKV defaultMMKV() {
        if (defaultInstance == null) {
            // Without initialize this stub falls back to the splitties application context and
            // throws only if that is missing too, unlike MMKV, which throws whenever initialize
            // has not run.
            Context ctx = context != null ? context : appContext();
            if (ctx == null) throw new IllegalStateException("MMKV: call MMKV.initialize(context) first");
            // Values live in the SharedPreferences file mmkv.default, so nothing written to MMKV's
            // own storage files is read back here.
            defaultInstance = new MMKV(ctx.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE));
            if (context == null) { // not initialized: don't keep another run's application
                MMKV once = defaultInstance;
                defaultInstance = null;
                return once;
            }
        }
        return defaultInstance;
    }

    /** splitties appCtx when present, else null. */
    private static Context appContext() {
        try {
            Method m = Class.forName("splitties.init.AppCtxKt").getMethod("getAppCtx");
            return (Context) m.invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean encode(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }

    public boolean encode(String key, int value) {
        return prefs.edit().putInt(key, value).commit();
    }

    public boolean encode(String key, long value) {
        return prefs.edit().putLong(key, value).commit();
    }

    public boolean encode(String key, float value) {
        return prefs.edit().putFloat(key, value).commit();
    }

    public boolean encode(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        try {
            return prefs.getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public int decodeInt(String key, int defaultValue) {
        try {
            return prefs.getInt(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public String decodeString(String key) {
        return decodeString(key, null);
    }

    public String decodeString(String key, String defaultValue) {
        try {
            return prefs.getString(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public String getString(String key, String defaultValue) {
        return decodeString(key, defaultValue);
    }

    public MMKV remove(String key) {
        prefs.edit().remove(key).commit();
        return this;
    }

    public void removeValueForKey(String key) {
        remove(key);
    }
}
