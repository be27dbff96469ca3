/*
 * Stores the application context in a static field at startup and exposes static typed getters and
 * setters over one private SharedPreferences file. Any code can then read and write settings
 * without holding a Context. Every accessor goes through getPreferences, so all of them depend on
 * onCreate having already run. Writes use commit, so each setter blocks until its change is
 * written.
 */
package cn.com.syrabex.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class BaseApplication extends Application {


    /**
     * Set once in onCreate and read through getContext; it stays null until the application has
     * been created.
     */
    private static Context context;

    /**
     * 自定义SharedPreferences 文件名
     */
    private final static String PREF_NAME = "config.pref";

    /**
     * Each getter returns defaultValue when the key is absent; reading a key that was stored under
     * another type makes SharedPreferences throw ClassCastException.
     */
    public static float get(String key, float defaultValue) {
        final SharedPreferences settings = getPreferences();
        return settings.getFloat(key, defaultValue);
    }

    public static int get(String key, int defaultValue) {
        final SharedPreferences settings = getPreferences();
        return settings.getInt(key, defaultValue);
    }

    public static long get(String key, long defaultValue) {
        final SharedPreferences settings = getPreferences();
        return settings.getLong(key, defaultValue);
    }

    public static synchronized Context getContext() {
        return context;
    }

    public static String get(String key, String defaultValue) {
        final SharedPreferences settings = getPreferences();
        return settings.getString(key, defaultValue);
    }

    public static boolean get(String key, boolean defaultValue) {
        final SharedPreferences settings = getPreferences();
        return settings.getBoolean(key, defaultValue);
    }

    /**
     * Opens config.pref in MODE_PRIVATE; a call before onCreate throws NullPointerException
     * because context is still null.
     */
    public static SharedPreferences getPreferences() {
        return getContext().getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
    }

    public static void remove(String key) {
        final SharedPreferences settings = getPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        // commit writes synchronously and blocks the calling thread until the file is saved.
        editor.commit();
    }


    /**
     * Clears every key in config.pref, including keys written directly through getPreferences.
     */
    public static void removeAll() {
        final SharedPreferences settings = getPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();
    }

    public static void set(String key, int value) {
        final SharedPreferences settings = getPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * The value is unboxed for putLong, so it must not be null.
     */
    public static void set(String key, Long value) {
        final SharedPreferences settings = getPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void set(String key, String value) {
        final SharedPreferences settings = getPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void set(String key, boolean value) {
        final SharedPreferences settings = getPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity or service is created, so the static
        // accessors work from those components.
        context = getApplicationContext();
    }
}
