package com.cyretra.essenzaapp.download;

import com.google.gson.Gson;

/**
 * Gson JSON for objects stored in the preferences, read back by PreferenceStore.load.
 */
public class JsonSerializer {
    public static String serialize(Object value) {
        return new Gson().toJson(value);
    }
}
