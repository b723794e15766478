/*
 * Reads and writes string and int values in one private preferences file. Every call gets the file
 * through one helper, which remembers the last application context so that later calls may pass
 * null.
 */
package com.calrino.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用全局的 SharedPreferences，所有键存于同一个文件
 */
public class SharedPreferencesUtils {

    private static final String FILE_NAME = "app_shared_prefs";

    /**
     * The application context of the last call that passed one; calls with a null Context use it.
     */
    private static Context appContext;

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        // apply changes the in-memory values at once and writes the file in the background.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static void remove(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }

    /**
     * A non-null Context refreshes the cached application context and is used directly. A null one
     * uses the cache, so it works only after some earlier call has passed a Context.
     */
    private static SharedPreferences getPreferences(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        return (context != null ? context : appContext).getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
