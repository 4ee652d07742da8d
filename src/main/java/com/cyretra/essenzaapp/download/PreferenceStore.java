package com.cyretra.essenzaapp.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Static access to the app's default shared preferences, the same ones the preference screens
 * use. Objects are stored as Gson JSON strings. setContext must run before any other call.
 */
public class PreferenceStore {
    private static Context appContext;

    public static void setContext(Context context) {
        appContext = context.getApplicationContext();
    }

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * Returns null when the key is absent.
     */
    public static <T> T load(String key, TypeToken<T> type) {
        String json = getString(key);
        if (json == null) {
            return null;
        }

        return new Gson().fromJson(json, type.getType());
    }

    public static void save(String key, Object value) {
        putString(key, JsonSerializer.serialize(value));
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getString(String key) {
        return getPreferences().getString(key, null);
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }
}
